package rs.lib.mp.time

import java.util.Calendar

object TimeUtil {
    /** A time that is not set. */
    const val NaN = 0L

    private const val DAY_MS = 86400000L

    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    @JvmStatic
    fun getCurrentTimeMillis(): Long = currentTimeMillis()

    @JvmStatic
    fun now(): Long = currentTimeMillis()

    @JvmStatic
    fun getNow(): Long = currentTimeMillis()

    /**
     * A time of exactly 0, the epoch itself, also counts as not set.
     */
    @JvmStatic
    fun isNaN(time: Long): Boolean = time == NaN

    /** Now as local time of a zone [timeZone] hours east of UTC, in ms. */
    @JvmStatic
    fun getLocalNow(timeZone: Float): Long = getNow() + (timeZone * 3600000).toLong()

    /** Whole days between two local times: day of [a] less day of [b]. */
    @JvmStatic
    fun getDeltaDays(a: Long, b: Long): Long = Math.floorDiv(a, DAY_MS) - Math.floorDiv(b, DAY_MS)

    /** Whether [time] falls on the device's today. */
    @JvmStatic
    fun isToday(time: Long): Boolean {
        val c = Calendar.getInstance()
        // Day of year is at most 366, so year * 400 + day is unique for each day.
        val today = c.get(Calendar.YEAR) * 400 + c.get(Calendar.DAY_OF_YEAR)
        // The same calendar is reused for the given time, so both days are read in the device's
        // zone.
        c.timeInMillis = time
        return today == c.get(Calendar.YEAR) * 400 + c.get(Calendar.DAY_OF_YEAR)
    }
}

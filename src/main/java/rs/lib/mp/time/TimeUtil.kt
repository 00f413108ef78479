package rs.lib.mp.time

object TimeUtil {
    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    @JvmStatic
    fun getCurrentTimeMillis(): Long = currentTimeMillis()

    @JvmStatic
    fun now(): Long = currentTimeMillis()
}

package rs.lib.mp.time

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Time zone offsets in hours, written as "+05:30".
 */
object TimeZoneUtil {
    private val OFFSET = Regex("([+-])(\\d{1,2}):(\\d{2})")

    fun formatOffset(offset: Float): String? {
        if (offset.isNaN()) return null
        // Rounds to whole minutes: -5.5 gives 330, written "-05:30"; the sign comes from offset,
        // not from minutes.
        val minutes = abs(offset * 60).roundToInt()
        return String.format(java.util.Locale.US, "%s%02d:%02d", if (offset < 0) "-" else "+", minutes / 60, minutes % 60)
    }

    /**
     * @return the offset in hours, NaN when s is no offset
     */
    fun parseOffset(s: String?): Float {
        // Null, blank or unsigned text such as "05:30" gives NaN.
        val match = OFFSET.matchEntire(s?.trim() ?: return Float.NaN) ?: return Float.NaN
        val (sign, hours, minutes) = match.destructured
        val value = hours.toInt() + minutes.toInt() / 60f
        return if (sign == "-") -value else value
    }
}

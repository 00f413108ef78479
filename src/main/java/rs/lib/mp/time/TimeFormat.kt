package rs.lib.mp.time

object TimeFormat {
    /**
     * How long ago, from [seconds]: "5 min", "3 h", "2 d".
     */
    @JvmStatic
    fun formatElapsed(seconds: Long): String {
        // Floors at each step: 59 s gives "0 min", 119 min gives "1 h".
        val minutes = seconds / 60
        return when {
            minutes < 60 -> "$minutes min"
            minutes < 24 * 60 -> "${minutes / 60} h"
            else -> "${minutes / (24 * 60)} d"
        }
    }
}

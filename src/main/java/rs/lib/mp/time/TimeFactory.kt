/*
 * Shares one TimeFormatter, which writes a DateTime's local clock time with optional seconds in
 * 24-hour or 12-hour form.
 */
package rs.lib.mp.time

object TimeFactory {
    private val formatter = TimeFormatter()

    @JvmStatic
    fun getFormatter() = formatter
}

class TimeFormatter {
    /**
     * The local time of [time], "14:05" or with [seconds] "14:05:09"; "2:05 PM" when not [is24Hour].
     */
    fun format(time: DateTime, seconds: Boolean, is24Hour: Boolean): String {
        val s = time.localMillisOfDay / 1000
        val hour = (s / 3600).toInt()
        // The 12-hour form maps hour 0 to 12 and hour 13 to 1: (0 + 11) % 12 + 1 = 12.
        val text = if (is24Hour) "%02d".format(hour) else ((hour + 11) % 12 + 1).toString()
        val rest = ":%02d".format(s / 60 % 60) + if (seconds) ":%02d".format(s % 60) else ""
        return text + rest + if (is24Hour) "" else if (hour < 12) " AM" else " PM"
    }
}

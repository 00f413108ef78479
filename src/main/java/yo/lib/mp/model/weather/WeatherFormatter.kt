package yo.lib.mp.model.weather

import kotlin.math.roundToInt

object WeatherFormatter {
    /**
     * The temperature ("+12°C"), followed by the sky when [withSky]; null when there is no temperature.
     */
    fun format(wd: WeatherData, withSky: Boolean): String? {
        val t = wd.current.temperature
        if (t.isNaN()) return null
        // Rounded first, so -0.4 gives "0°C" and 12.5 gives "+13°C".
        val value = t.roundToInt()
        // Zero gets no sign.
        val text = (if (value > 0) "+" else "") + value + "°C"
        return if (withSky && wd.current.sky != null) text + ", " + wd.current.sky else text
    }
}

/*
 * Maps the current weather to an icon id, checking precipitation before sky, so rain or snow wins
 * over any sky value.
 */
package yo.lib.gl.ui.weather

import yo.lib.mp.model.weather.WeatherData

/**
 * Picks the icon that shows the current weather.
 */
class WeatherIconPicker {
    fun pickForDayTime(wd: WeatherData, isNight: Boolean): Int = when {
        wd.current.precipitation == "rain" -> WeatherIcon.RAIN
        wd.current.precipitation == "snow" -> WeatherIcon.SNOW
        // isNight matters only for a clear sky.
        wd.current.sky == "clear" -> if (isNight) WeatherIcon.CLEAR_NIGHT else WeatherIcon.CLEAR_DAY
        wd.current.sky == null -> WeatherIcon.UNSUPPORTED
        else -> WeatherIcon.CLOUDY
    }
}

package yo.lib.gl.ui.weather

/**
 * Weather icons, as offsets from the base id of an icon set.
 */
object WeatherIcon {
    /**
     * Offset 0 is the icon set's base id itself; the picker returns it when the sky is unknown.
     */
    const val UNSUPPORTED = 0
    const val CLEAR_DAY = 1
    const val CLEAR_NIGHT = 2
    const val CLOUDY = 3
    const val RAIN = 4
    const val SNOW = 5
}

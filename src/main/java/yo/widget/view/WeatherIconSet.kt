package yo.widget.view

import yo.app.R

/**
 * Drawables of weather icons: base id + WeatherIcon offset (wi_0_* to wi_5_*, named in that order so
 * that their ids follow each other).
 */
object WeatherIconSet {
    /** [name] of the set; null for the one set there is. */
    @JvmStatic
    fun getBaseId(name: String?): Int = R.drawable.wi_0_unsupported
}

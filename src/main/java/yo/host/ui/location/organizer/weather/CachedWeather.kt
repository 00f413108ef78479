package yo.host.ui.location.organizer.weather

import rs.lib.mp.time.TimeUtil

/**
 * The current weather of a location as loaded at [loadTime].
 */
class CachedWeather(val temperature: Float, val sky: String?, val loadTime: Long) {
    /** True while the weather is recent enough to show without a reload. */
    fun isUpdated(): Boolean = TimeUtil.currentTimeMillis() - loadTime < MAX_AGE_MS

    /**
     * Rounded to whole degrees: 21.5 gives "22°", followed by a space and the sky when it is
     * known.
     */
    override fun toString() = "${Math.round(temperature)}°" + if (sky == null) "" else " $sky"

    companion object {
        /**
         * 30 minutes: 30 × 60 × 1000 = 1,800,000 ms.
         */
        const val MAX_AGE_MS = 30 * 60 * 1000L
    }
}

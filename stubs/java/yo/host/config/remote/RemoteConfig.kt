package yo.host.config.remote

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * Stand-in for the remote config service (not rebuilt): it answers the app's own defaults, which
 * never change, so [onChange] never fires.
 */
object RemoteConfig {
    private val values = mapOf(
        "show_weather_error_feedback" to true,
        "show_region_in_header" to false,
        "hint_enabled" to true,
        "animation_enabled" to true,
        "report_weather_enabled" to true
    )

    @JvmField
    val onChange = Signal<Event>()

    @JvmStatic
    fun getBoolean(key: String): Boolean = values[key] ?: false

    @JvmStatic
    fun isHintEnabled(): Boolean = getBoolean("hint_enabled")

    @JvmStatic
    fun isAnimationEnabled(): Boolean = getBoolean("animation_enabled")
}

package yo.host.config.remote

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * Stand-in for the remote config service (not rebuilt): it answers the app's own defaults, which
 * only a call of [set] changes; [onChange] fires then.
 */
object RemoteConfig {
    private val values = hashMapOf(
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
    fun set(key: String, value: Boolean) {
        values[key] = value
        onChange.dispatch(Event("change"))
    }

    @JvmStatic
    fun isHintEnabled(): Boolean = getBoolean("hint_enabled")

    @JvmStatic
    fun isAnimationEnabled(): Boolean = getBoolean("animation_enabled")
}

package yo.host.config.options

import yo.host.Host

/** Whether the location search panel opens animated; on by default. */
object SearchAnimationOption {
    private const val KEY = "search_animation"

    @JvmStatic
    fun isEnabled(): Boolean = Host.geti().getPreferences().getBoolean(KEY, true)

    @JvmStatic
    fun setEnabled(value: Boolean) = Host.geti().getPreferences().setBoolean(KEY, value)
}

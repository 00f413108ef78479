package yo.host.config.options

import yo.host.Host

/** How many times the app was started. */
object UsageCounter {
    private const val KEY = "usage_count"

    @JvmStatic
    fun getCount(): Long = Host.geti().getPreferences().getLong(KEY)

    @JvmStatic
    fun increment() = Host.geti().getPreferences().setLong(KEY, getCount() + 1)
}

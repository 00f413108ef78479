package yo.host.settings

import android.content.Context
import yo.host.Host

/**
 * Settings of the current location: [isEnabled] is whether it shows the landscape chosen for it.
 * Kept in the app's preferences.
 */
class CurrentSettings {
    private val prefs
        get() = Host.geti().context.getSharedPreferences("current_settings", Context.MODE_PRIVATE)

    var isEnabled: Boolean
        get() = prefs.getBoolean("enabled", true)
        set(value) = prefs.edit().putBoolean("enabled", value).apply()
}

package yo.host

import android.app.Application
import android.content.Context
import yo.host.config.options.UsageCounter
import yo.host.settings.HostSettings

/**
 * The app's host: the Android application, reached by [geti] (also named [getInstance]).
 */
class Host : Application() {

    val context: Context
        get() = this

    /**
     * Also named hostSettings.
     */
    val settings = HostSettings()

    fun getHostSettings(): HostSettings = settings

    private lateinit var preferences: HostPreferences
    private lateinit var component: HostComponent

    override fun onCreate() {
        super.onCreate()
        instance = this
        preferences = HostPreferences(this)
        component = HostComponent(this)
        UsageCounter.increment()
    }

    fun getPreferences(): HostPreferences = preferences

    fun getComponent(): HostComponent = component

    companion object {
        private lateinit var instance: Host

        @JvmStatic
        fun geti(): Host = instance

        @JvmStatic
        fun getInstance(): Host = instance
    }
}

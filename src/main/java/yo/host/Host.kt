package yo.host

import android.app.Application
import android.content.Context
import app.base.mvp.ActivityController
import rs.lib.mp.Analytics
import rs.lib.mp.network.connection.ConnectionMonitor
import yo.host.config.remote.RemoteConfig
import yo.host.config.options.UsageCounter
import yo.host.login.LoginAccess
import yo.host.monetization.Monetization
import yo.host.settings.HostSettings
import yo.host.update.UpdateInfo

/**
 * The app's host: the Android application, reached by [geti] (also named [getInstance]).
 */
class Host : Application() {

    val context: Context
        get() = this

    val loginAccess = LoginAccess()

    /**
     * Also named hostSettings.
     */
    val settings = HostSettings()

    val services = HostServices(settings.locations, settings.providerConfig)

    val model = HostModel()

    /**
     * Starts the host's activities; also named presenterFactory.
     */
    val activityController = ActivityController()

    val presenterFactory: ActivityController
        get() = activityController

    fun getHostSettings(): HostSettings = settings

    @JvmField
    val analytics = Analytics

    val monetization = Monetization()

    /**
     * A newer app version offered by the store.
     */
    val updateInfo = UpdateInfo()

    /**
     * The remote config; the host's config is the same.
     */
    fun getRemoteConfig(): RemoteConfig = RemoteConfig

    fun getConfig(): RemoteConfig = RemoteConfig

    private lateinit var preferences: HostPreferences
    private lateinit var component: HostComponent

    override fun onCreate() {
        super.onCreate()
        // Set first, so that Host.geti() works for everything that runs after this line.
        instance = this
        activityController.setReady()
        preferences = HostPreferences(this)
        // HostComponent reads host.settings, which the field initializers have already built
        // before onCreate.
        component = HostComponent(this)
        // UsageCounter reads preferences through Host.geti(), so this must come after preferences
        // is set.
        UsageCounter.increment()
        ConnectionMonitor.start(this)
    }

    fun getPreferences(): HostPreferences = preferences

    fun getComponent(): HostComponent = component

    companion object {
        private lateinit var instance: Host

        /**
         * Throws if it is called before onCreate has set instance.
         */
        @JvmStatic
        fun geti(): Host = instance

        @JvmStatic
        fun getInstance(): Host = instance
    }
}

package yo.host

import android.app.Application
import android.content.Context
import app.base.mvp.ActivityController
import yo.host.login.LoginAccess
import yo.host.settings.HostSettings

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

    override fun onCreate() {
        super.onCreate()
        instance = this
        activityController.setReady()
    }

    companion object {
        private lateinit var instance: Host

        @JvmStatic
        fun geti(): Host = instance

        @JvmStatic
        fun getInstance(): Host = instance
    }
}

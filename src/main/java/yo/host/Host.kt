package yo.host

import android.app.Application
import android.content.Context
import yo.host.login.LoginAccess
import yo.host.settings.HostSettings

/**
 * The app's host: the Android application, reached by [geti] (also named [getInstance]).
 */
class Host : Application() {

    val context: Context
        get() = this

    val loginAccess = LoginAccess()

    val settings = HostSettings()

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: Host

        @JvmStatic
        fun geti(): Host = instance

        @JvmStatic
        fun getInstance(): Host = instance
    }
}

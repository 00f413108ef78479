package yo.host

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import yo.host.config.remote.RemoteConfig
import yo.host.data.LimitsModel
import yo.host.license.LicenseManager
import yo.lib.mp.model.location.LocationManager

class HostModel {
    val licenseManager = LicenseManager()

    val limits = LimitsModel(licenseManager)

    /** Feature switches; [isEnabled] gates the optional extras (hints, animations). */
    val features = Features()

    /**
     * Reads through Host.geti(), so it works only after the host's onCreate.
     */
    fun getLocationManager(): LocationManager = Host.geti().settings.locations

    /** The host's config, whose [RemoteConfig.onChange] tells of changes. */
    fun getConfigModel(): RemoteConfig = RemoteConfig

    class Features {
        /**
         * On unless something sets it otherwise; isEnabled just returns it.
         */
        var enabled = true

        fun isEnabled(): Boolean = enabled
    }
}

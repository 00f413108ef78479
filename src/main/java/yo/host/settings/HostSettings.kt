package yo.host.settings

import yo.host.config.ProviderConfig
import yo.lib.mp.model.location.LocationManager

/**
 * The host's settings (also reached as hostSettings): locations, units, provider config, the current
 * location's.
 */
class HostSettings {
    val locations = LocationManager()

    val locationManager: LocationManager
        get() = locations

    val units = UnitsSettings()

    val providerConfig = ProviderConfig()

    val current = CurrentSettings()
}

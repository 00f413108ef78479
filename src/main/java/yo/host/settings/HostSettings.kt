package yo.host.settings

import yo.host.config.ProviderConfig
import yo.host.license.LicenseManager
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.WeatherSettingsPresenter

/**
 * The host's settings (also reached as hostSettings): locations, units, provider config, the current
 * location's, the weather settings' presenter and the licence.
 */
class HostSettings {
    val locations = LocationManager()

    val locationManager: LocationManager
        get() = locations

    val units = UnitsSettings()

    val providerConfig = ProviderConfig()

    val current = CurrentSettings()

    val presenter = WeatherSettingsPresenter()

    fun getLicense(): LicenseManager = yo.host.Host.geti().model.licenseManager
}

package yo.host.settings

import yo.host.config.ProviderConfig
import yo.host.license.LicenseManager
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.WeatherSettingsPresenter

/**
 * The host's settings (also reached as hostSettings): locations, provider config, licence and the
 * weather settings' presenter.
 */
class HostSettings {
    val locations = LocationManager()

    val locationManager: LocationManager
        get() = locations

    val providerConfig = ProviderConfig()

    val presenter = WeatherSettingsPresenter()

    fun getLicense(): LicenseManager = yo.host.Host.geti().model.licenseManager
}

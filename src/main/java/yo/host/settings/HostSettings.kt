package yo.host.settings

import yo.host.config.ProviderConfig
import yo.host.license.LicenseManager
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.WeatherSettingsPresenter
import yo.host.Host

/**
 * The host's settings (also reached as hostSettings): locations, units, provider config, the current
 * location's, the weather settings' presenter and the licence.
 */
class HostSettings {
    val locations = LocationManager()

    /**
     * The same object as locations; both names point to it.
     */
    val locationManager: LocationManager
        get() = locations

    val units = UnitsSettings()

    val providerConfig = ProviderConfig()

    val current = CurrentSettings()

    /** The weather settings' presenter (the host component's). */
    fun getPresenter(): WeatherSettingsPresenter = Host.geti().getComponent().settingsPresenter

    fun getLicense(): LicenseManager = Host.geti().model.licenseManager
}

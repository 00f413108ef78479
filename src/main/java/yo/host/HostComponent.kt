package yo.host

import yo.host.config.AdsConfig
import yo.lib.mp.model.location.WeatherSettingsPresenter

/**
 * The app-wide objects the host creates once.
 */
class HostComponent(host: Host) {
    /**
     * Built once per host, and HostSettings.getPresenter returns this same presenter.
     */
    val settingsPresenter = WeatherSettingsPresenter(host, host.settings.locations)

    val adsConfig = AdsConfig()
}

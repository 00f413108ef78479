package yo.host.config

import yo.host.Host

/**
 * What the app's edition allows: the full version (from the licence) and with it the Aeris stations.
 */
class ProviderConfig {
    fun isFullVersion(): Boolean = Host.geti().model.licenseManager.isFullVersion()

    fun isAerisEnabled(): Boolean = isFullVersion()
}

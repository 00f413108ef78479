package yo.host.config

import yo.host.Host
import yo.host.billing.Billing

/**
 * What the app's edition allows: the full version (from the licence) and with it the Aeris stations;
 * whether the store's in-app purchase can be offered.
 */
class ProviderConfig {
    fun isFullVersion(): Boolean = Host.geti().model.licenseManager.isFullVersion()

    /**
     * Aeris follows the licence: it is on exactly when the full version is.
     */
    fun isAerisEnabled(): Boolean = isFullVersion()

    fun isInAppPurchaseAvailable(): Boolean = Billing.isAvailable()
}

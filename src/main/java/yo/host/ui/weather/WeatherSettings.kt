package yo.host.ui.weather

import yo.lib.mp.model.location.WeatherLocation

/**
 * The weather settings of the home location (the default one) and of all locations.
 */
class WeatherSettings : LocationPicker() {
    val defaultLocation: WeatherLocation?
        get() = currentLocation

    /**
     * Makes the home location the current one.
     */
    fun load() = selectHomeLocation()

    /** The provider the default location chose for [scope]. */
    fun getProvider(scope: String): String? = getProviderId(scope)

    /** Chooses [providerId] for [scope] for all locations. */
    fun setProvider(providerId: String?, scope: String) = onGlobalProviderSelected(providerId, scope)

    /** The default location follows the provider for all locations again. */
    fun removeProvider(scope: String) {
        resetProvider(scope)
        // Applied after the reset, so the applied state has no own provider for scope.
        currentLocation.apply()
    }
}

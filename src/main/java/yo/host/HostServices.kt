package yo.host

import yo.host.config.ProviderConfig
import yo.lib.mp.model.location.LocationManager

/**
 * The services of the host: the location settings and the weather providers' config.
 */
class HostServices(val locationService: LocationManager, val weatherServices: ProviderConfig)

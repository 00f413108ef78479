package yo.host.settings

import yo.lib.mp.model.location.LocationManager

/**
 * The host's settings (also reached as hostSettings): locations.
 */
class HostSettings {
    val locations = LocationManager()
}

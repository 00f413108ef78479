package yo.lib.mp.model.location

import rs.lib.mp.geo.EarthPosition

/**
 * Asks for the info of a location by id, or of the place nearest [position].
 */
class LocationInfoRequest(@JvmField val locationId: String?) {
    /**
     * Used only when locationId is null; one of the two has to be set.
     */
    @JvmField
    var position: EarthPosition? = null

    /** Who asked, for the log. */
    @JvmField
    var source: String? = null
}

package yo.lib.mp.model.location

/**
 * The location settings: which location is home ("#home" stands for it) and whether home follows the
 * device's location.
 */
class LocationManager {
    /**
     * The location "#home" resolves to.
     */
    var homeLocationId: String? = null

    var isGeoLocationEnabled = false

    fun resolveId(id: String?): String? = if (id == HOME) homeLocationId else LocationUtil.normalizeId(id)

    companion object {
        const val HOME = "#home"
    }
}

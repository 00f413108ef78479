package yo.lib.mp.model.location

import rs.lib.mp.geo.EarthPosition

/**
 * A location of the app with its weather sources: the [info] it was read from, changed in place and
 * saved by [apply].
 */
class WeatherLocation(val info: LocationInfo) {
    val id: String
        get() = info.id

    val name: String
        get() = info.name

    /** The name with the regions it lies in: "London, United Kingdom" for the path "United Kingdom/London". */
    val displayName: String
        get() = info.path.split('/').reversed().joinToString(", ")

    val timeZoneOffset: Float
        get() = info.timeZoneOffset

    val earthPosition: EarthPosition
        get() = info.earthPosition

    val station: StationInfo?
        get() = info.station

    val stationId: String?
        get() = info.station?.id

    /**
     * The provider chosen for [scope] ("current", "forecast"), null for the default one.
     */
    fun getProviderId(scope: String): String? = info.getProviderId(scope)

    fun getString(scope: String): String? = getProviderId(scope)

    fun setProviderId(scope: String, providerId: String?) = info.setProviderId(scope, providerId)

    fun setStation(station: StationInfo?) = info.setStation(station)

    /**
     * Saves the changes made since the last apply.
     */
    fun apply() {
        if (!info.isDirty) return
        LocationRepository.save(this)
        info.clearDirty()
    }
}

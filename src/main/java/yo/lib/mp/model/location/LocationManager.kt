package yo.lib.mp.model.location

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.geo.EarthPosition

/**
 * The location settings: which location is home ("#home" stands for it), the geo position, the
 * locations held and the selected one (none selected: the user has to search for one).
 * [apply] tells [onChange] about changes since [invalidate]; a selection tells it at once.
 */
class LocationManager {
    val onChange = Signal<Event>()

    /**
     * The location "#home" resolves to.
     */
    var homeLocationId: String? = null

    var isGeoLocationEnabled = false

    /**
     * Where the device is, when geo location is enabled.
     */
    var geoLocationInfo: EarthPosition? = null

    private var invalid = false

    private val locations = LinkedHashMap<String, WeatherLocation>()

    private var selectedId: String? = null

    fun getHomeId(): String = HOME

    fun resolveId(id: String?): String? = if (id == HOME) homeLocationId else LocationUtil.normalizeId(id)

    fun invalidate() {
        invalid = true
    }

    fun apply() {
        if (!invalid) return
        invalid = false
        onChange.dispatch(Event("change"))
    }

    fun add(id: String, location: WeatherLocation) {
        locations[id] = location
    }

    fun select(id: String?) {
        selectedId = id
        onChange.dispatch(Event("change"))
    }

    fun getSelectedId(): String? = selectedId

    fun getSelectedLocation(): WeatherLocation? = selectedId?.let { locations[it] }

    fun getLocation(): WeatherLocation? = getSelectedLocation()

    fun getCurrentLocation(): WeatherLocation? = getSelectedLocation()

    /** The selected location follows the device (home is the geo location when it is enabled). */
    fun isGeoLocation(): Boolean = selectedId == HOME && isGeoLocationEnabled

    fun isSearchNeeded(): Boolean = getSelectedLocation() == null

    companion object {
        const val HOME = "#home"
    }
}

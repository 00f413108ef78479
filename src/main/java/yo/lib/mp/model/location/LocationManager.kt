package yo.lib.mp.model.location

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.geo.EarthPosition
import yo.lib.mp.model.weather.WeatherManager

/**
 * The location settings: which location is home ("#home" stands for it), the geo position, and the
 * weather provider each location resolves to. [apply] tells [onChange] about changes since [invalidate].
 */
class LocationManager {
    @JvmField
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

    /**
     * Set by invalidate. apply fires onChange once, however many changes came in between.
     */
    private var invalid = false

    /**
     * Keeps the order of adding; a second add under the same id replaces the location.
     */
    private val locations = LinkedHashMap<String, WeatherLocation>()

    private var selectedId: String? = null

    fun getHomeId(): String = HOME

    /**
     * "#home" gives null while no home is set. Other ids lose a "gn:" prefix.
     */
    fun resolveId(id: String?): String? = if (id == HOME) homeLocationId else LocationUtil.normalizeId(id)

    fun resolveCityId(id: String?): String? = resolveId(id)

    /**
     * The provider used for [scope] at the location: its own choice, or else the global one, or else
     * the default.
     */
    fun resolveProviderId(locationId: String?, scope: String): String? {
        // An unknown location passes null, leaving the choice to WeatherManager.
        return WeatherManager.resolveProviderId(LocationRepository.find(resolveId(locationId))?.getProviderId(scope), scope)
    }

    fun getLocationById(locationId: String?, scope: String): String? = resolveProviderId(locationId, scope)

    fun findLocation(locationId: String?, scope: String): String? = resolveProviderId(locationId, scope)

    fun invalidate() {
        invalid = true
    }

    fun apply() {
        if (!invalid) return
        invalid = false
        onChange.dispatch(Event("change"))
    }

    /** Holds [location] under [id] for selection. */
    fun add(id: String, location: WeatherLocation) {
        locations[id] = location
    }

    /** Selects a held location (null: none, the user has to search); tells [onChange]. */
    fun select(id: String?) {
        selectedId = id
        // Fires at once, without waiting for apply.
        onChange.dispatch(Event("change"))
    }

    fun getSelectedId(): String? = selectedId

    /**
     * A selected id that was never added gives null, and so a search is needed.
     */
    fun getSelectedLocation(): WeatherLocation? = selectedId?.let { locations[it] }

    fun getLocation(): WeatherLocation? = getSelectedLocation()

    fun getCurrentLocation(): WeatherLocation? = getSelectedLocation()

    /** The selected location follows the device: home, with geo location enabled. */
    fun isGeoLocation(): Boolean = selectedId == HOME && isGeoLocationEnabled

    fun isSearchNeeded(): Boolean = getSelectedLocation() == null

    companion object {
        const val HOME = "#home"
    }
}

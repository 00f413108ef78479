package yo.lib.mp.model.location

import android.content.Context
import yo.host.geo.GeoProvider
import yo.lib.mp.model.location.store.LocationSettingsStore

/**
 * The user's locations: home (a fixed location or the device's current one, kept in [locations]), the
 * selected location and the recents, whose favorites come first; the stored settings ([getStore]),
 * written by [save].
 */
class WeatherSettingsPresenter(private val context: Context, private val locations: LocationManager) {
    /** Told where a recent moved in the recents: from one index to another. */
    fun interface MoveCallback {
        fun onMove(from: Int, to: Int, id: String)
    }

    /**
     * The device location last detected; refreshLocation makes it home while geo location is on.
     */
    private var currentId: String? = null
    /**
     * The home before the latest change, so updateHome can move a replaced home into the recents.
     */
    private var lastHomeId: String? = null
    /**
     * Favorites stay at the front; favoriteCount() is the index where the other recents start.
     */
    private val recents = ArrayList<String>()
    private val favorites = HashSet<String>()
    private var store: LocationSettingsStore? = null

    private val prefs
        get() = context.getSharedPreferences("locationSettings", Context.MODE_PRIVATE)

    /**
     * Read once on first use; later calls return the same store.
     */
    fun getStore(): LocationSettingsStore = store ?: LocationSettingsStore().also {
        it.homeLandscape = prefs.getString("homeLandscape", null)
        store = it
    }

    fun save() {
        prefs.edit().putString("homeLandscape", getStore().homeLandscape).apply()
    }

    /** The device's location, as last detected. */
    fun setCurrentLocation(location: WeatherLocation) {
        // Held in the repository so its id resolves once it becomes home.
        LocationRepository.add(location.info)
        currentId = location.id
        locations.geoLocationInfo = location.earthPosition
    }

    fun getSelectedId(): String? = locations.getSelectedId()

    /** Selects [id]; a place other than home joins the recents after the favorites. */
    fun select(id: String) {
        locations.select(id)
        // New places go just after the favorites: with 2 favorites, at index 2.
        if (id != HOME && id !in recents) recents.add(favoriteCount(), id)
    }

    fun setUseCurrentLocation(value: Boolean) {
        locations.isGeoLocationEnabled = value
    }

    /** While home follows the device, it becomes the location last detected. */
    fun refreshLocation() {
        // Keeps the older home when one is already waiting for updateHome.
        lastHomeId = lastHomeId ?: locations.homeLocationId
        val id = currentId
        if (locations.isGeoLocationEnabled && id != null) locations.homeLocationId = id
    }

    /** A home that was replaced stays among the recents. */
    fun updateHome() {
        val home = getHomeLocationId()
        val last = lastHomeId
        // Skipped when home did not change or the old home is already a recent.
        if (last != null && last != home && last !in recents) recents.add(favoriteCount(), last)
        lastHomeId = home
    }

    /**
     * While geo location is on, the detected location is home when there is one.
     */
    fun getFixedHomeId(): String? =
        if (locations.isGeoLocationEnabled) currentId ?: locations.homeLocationId else locations.homeLocationId

    /** Makes [id] home; the home it replaces stays among the recents. */
    fun setHomeId(id: String?) {
        // Keeps the older home when one is already waiting, as refreshLocation does.
        lastHomeId = lastHomeId ?: locations.homeLocationId
        locations.homeLocationId = id
        updateHome()
    }

    fun isHomeSet(): Boolean = locations.homeLocationId != null

    fun getHomeLocationId(): String? = resolveId(HOME)

    /** "#home" reads as the home location's id, any other id as itself. */
    fun resolveId(id: String?): String? = locations.resolveId(id)

    fun getGeoEntry(): LocationEntry? = currentId?.let { LocationEntry(it) }

    fun getGeoProvider(): GeoProvider = GeoProvider(context)

    fun setFavorite(id: String, favorite: Boolean, callback: MoveCallback) {
        if (favorite) favorites.add(id) else favorites.remove(id)
        moveFavorite(id, callback)
    }

    /** Puts [id] last among the favorites when it is one, else first after them. */
    fun moveFavorite(id: String, callback: MoveCallback) {
        val from = recents.indexOf(id)
        // Removed first, so favoriteCount counts it only when it is a favorite. An id not among
        // the recents gives from -1 and is added.
        recents.remove(id)
        val to = favoriteCount()
        recents.add(to, id)
        callback.onMove(from, to, id)
    }

    /** Puts [id] in the place of [targetId]. */
    fun moveRecent(id: String, targetId: String) {
        val to = recents.indexOf(targetId)
        // Does nothing when either id is not a recent.
        if (to == -1 || !recents.remove(id)) return
        // The index is taken before removing, so moving a to c in [a, b, c] gives [b, c, a].
        recents.add(to, id)
    }

    fun removeRecent(id: String) {
        recents.remove(id)
        // Removing a recent also drops its favorite mark.
        favorites.remove(id)
    }

    /**
     * A copy, so changes to it do not reach the recents.
     */
    fun getRecents(): List<String> = recents.toList()

    fun hasLocation(id: String?): Boolean = LocationRepository.find(id) != null

    fun isFavorite(id: String?): Boolean = id in favorites

    private fun favoriteCount() = recents.count { it in favorites }

    companion object {
        const val HOME = LocationManager.HOME
    }
}

package yo.lib.mp.model.location

import android.content.Context
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import yo.host.Host

/**
 * The locations the app knows, by id; each is saved (as its LocationInfo json) when it is applied and
 * read back on the next start.
 */
object LocationRepository {
    private val locations = HashMap<String, WeatherLocation>()

    private val store
        get() = Host.geti().getSharedPreferences("locations", Context.MODE_PRIVATE)

    @JvmStatic
    fun find(id: String?): WeatherLocation? {
        // Blank ids give null; "gn:123" and "123" are the same key.
        val key = LocationUtil.normalizeId(id) ?: return null
        // Memory first, then the store. A location read from the store is held in memory from then
        // on, because read adds it.
        return locations[key] ?: store.getString(key, null)?.let {
            LocationInfoLoadTask.read(Json.parseToJsonElement(it).jsonObject)
        }
    }

    @JvmStatic
    fun getInfo(id: String?): WeatherLocation = find(id) ?: throw IllegalStateException("location not found, id=$id")

    @JvmStatic
    fun get(id: String?): WeatherLocation = getInfo(id)

    /**
     * Holds [info] under its id, in place of a location of that id held before.
     */
    @JvmStatic
    fun add(info: LocationInfo): WeatherLocation {
        val location = WeatherLocation(info)
        locations[info.id] = location
        return location
    }

    @JvmStatic
    fun save(location: WeatherLocation) {
        // LinkedHashMap keeps the fields in the order writeJson puts them.
        val map = LinkedHashMap<String, JsonElement>()
        location.info.writeJson(map)
        // Stored under the id as the key that find looks up.
        store.edit().putString(location.id, JsonObject(map).toString()).apply()
    }
}

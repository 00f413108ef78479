/*
 * Describes one weather station and reads or writes it as a JSON object map. create builds an
 * instance and runs parse, returning null when the map is null or lacks an id. parse routes the id
 * through updateId, which derives type and the personal flag from it. Most setters call
 * checkThread against the controller captured at construction until markFinished stops the checks.
 */
package yo.lib.mp.model.location

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.CrashReporter as ErrorReporter
import rs.lib.mp.RsLib
import rs.lib.mp.geo.EarthPosition
import rs.lib.mp.json.JsonHelper

/**
 * Contains station info
 */
class StationInfo private constructor() {
    var id: String? = null
        private set(value) {
            checkThread()
            field = value
        }

    var name: String? = null
        set(value) {
            checkThread()
            field = value
        }

    private var position: EarthPosition? = null

    /**
     * Country code, when known
     */
    var country: String? = null
        private set

    var type: String? = null
        private set(value) {
            checkThread()
            field = value
        }

    /**
     * True for a personal weather station: id prefixed with "pws:" or type "pws"
     */
    var isPersonal: Boolean = false
        private set(value) {
            checkThread()
            field = value
        }

    /**
     * Captured when the station is constructed, so a station built while no global controller
     * existed never checks its thread.
     */
    private val threadController = RsLib.getThreadController()
    private var finished = false

    private fun checkThread() {
        if (finished) {
            return
        }
        if (RsLib.getThreadController() == null) {
            return
        }
        if (threadController != null) {
            threadController.checkThread()
        }
    }

    private fun updateId(stationId: String, stationType: String?) {
        checkThread()
        // The same id changes nothing, so type and isPersonal keep their values.
        if (id == stationId) return
        id = stationId
        type = id
        // For example "pws:123" gives type "123" and sets isPersonal; without the prefix the type
        // is the id itself.
        if (stationId.startsWith("pws:")) {
            type = stationId.substring(4)
            isPersonal = true
        }
        // Type "pws" adds the prefix to an id that lacks it.
        if (stationType == "pws" && !stationId.startsWith("pws:")) {
            isPersonal = true
            id = "pws:" + id
        }
    }

    /**
     * The finished flag is not copied, so the copy checks threads again against the controller
     * current at its creation. The position is copied, not shared.
     */
    fun copy(): StationInfo {
        val result = StationInfo()
        result.id = id
        result.name = name
        result.setPosition(position)
        result.type = type
        result.country = country
        result.isPersonal = isPersonal
        result.setPosition(position?.copy())
        return result
    }

    /**
     * Stops the thread checks on later changes.
     */
    fun markFinished() {
        finished = true
    }

    fun setPosition(value: EarthPosition?) {
        checkThread()
        position = value
    }

    /**
     * type and isPersonal are not written; when read back, parse derives them again from the id,
     * so an id such as "pws:123" restores both.
     */
    fun writeJson(map: MutableMap<String, JsonElement>) {
        checkThread()
        JsonHelper.putString(map, "id", id)
        JsonHelper.putString(map, "name", name)
        JsonHelper.putString(map, "country", country)
        val p = position
        if (p != null) {
            JsonHelper.putString(map, "latitude", p.latitude.toString())
            JsonHelper.putString(map, "longitude", p.longitude.toString())
        }
    }

    override fun toString(): String {
        return "id=" + id + ", name=" + name
    }


    fun parse(map: JsonObject?): Boolean {
        checkThread()
        // A null map returns false without a report, and a missing id is reported before returning
        // false; in both cases create yields null.
        if (map == null) return false
        val stationId = JsonHelper.getString(map, "id")
        if (stationId == null) {
            ErrorReporter.putParam("json", JsonHelper.toJsonString(map))
            ErrorReporter.report(
                IllegalArgumentException("id is null")
            )
            return false
        }
        updateId(stationId, JsonHelper.getString(map, "type"))
        name = JsonHelper.getString(map, "name")
        country = JsonHelper.getString(map, "country")
        val lat = JsonHelper.getFloat(map, "latitude")
        val lon = JsonHelper.getFloat(map, "longitude")
        // Missing coordinates still count as success and leave the position unchanged.
        if (lat.isNaN() || lon.isNaN()) {
            return true
        }
        val p = EarthPosition(lat, lon)
        setPosition(p)
        return true
    }

    companion object Factory {
        fun create(map: JsonObject?): StationInfo? {
            val result = StationInfo()
            if (!result.parse(map)) {
                return null
            }
            return result
        }
    }
}

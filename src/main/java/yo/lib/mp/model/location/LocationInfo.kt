/*
 * Holds one location's identity, coordinates, time zone offset, season table, weather provider
 * choices, station and landscapes, and moves them to and from a JSON object map. Data comes in
 * through the constructor or readFrom, which call parse and then read the provider ids and
 * station. writeJson writes the same keys back, and putLandscapes emits the "l" array that
 * parseLandscapes accepts. Nearly every accessor calls checkThread, which asks the controller
 * given by setThreadController to verify the caller's thread until freeze turns the checks off for
 * the info and its station. Provider, station and digest changes set isDirty, which stays set
 * until clearDirty.
 */
package yo.lib.mp.model.location

import java.util.ArrayList
import java.util.Arrays
import java.util.LinkedHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import common.core.Log as Logger
import rs.lib.mp.CrashReporter as ErrorReporter
import rs.lib.mp.RsLib
import rs.lib.mp.geo.EarthPosition
import rs.lib.mp.json.JsonHelper
import rs.lib.mp.thread.ThreadController
import rs.lib.mp.time.TimeZoneUtil
import yo.lib.mp.model.landscape.LandscapeUtil
import yo.lib.mp.model.location.season.SeasonMap

/**
 * Short location information properties.
 */
class LocationInfo(json: JsonObject? = null) {
    /**
     * Every public read goes through checkThread, so an unfrozen instance with a thread
     * controller verifies on each access that it is used on the controller's thread.
     */
    val id: String
        get() {
            checkThread()
            return idValue
        }

    val name: String
        get() {
            checkThread()
            return nameValue
        }

    val path: String
        get() {
            checkThread()
            return pathValue
        }

    /**
     * parse sets this to null when the city id normalizes to the location's own id, so hasCity
     * then reports false.
     */
    var city: String? = null
        private set

    /**
     * Digest of the city information.
     */
    private var cityDigest: String? = null

    val earthPosition: EarthPosition
        get() {
            checkThread()
            return earthPositionValue
        }

    /**
     * Time zone offset
     */
    val timeZoneOffset: Float
        get() {
            checkThread()
            return timeZoneOffsetValue
        }

    /**
     * Stays 0 on a new instance when parse finds no parsable "e_time_zone".
     */
    private var timeZoneOffsetValue = 0f

    /**
     * Location elevation
     */
    var elevation: Double = Double.NaN
        private set

    /**
     * Per-location season change table
     */
    private var seasonMapValue: SeasonMap? = null

    /**
     * isVerified tests only for null; clearDigest stores an empty string instead.
     */
    var digest: String? = null
        get() {
            checkThread()
            return field
        }
        private set

    var featureCode: String? = null
        get() {
            checkThread()
            return field
        }
        private set

    /**
     * Provider id for current weather
     */
    private var currentProviderId: String? = null
    /**
     * Provider id for the forecast
     */
    private var forecastProviderId: String? = null
    /**
     * Short id of the landscape whose geoname id matches the location id
     */
    var landscapeId: String? = null
        get() {
            checkThread()
            return field
        }
        private set

    /**
     * All available landscapes
     */
    var landscapes: Array<Landscape>? = null
        get() {
            checkThread()
            return field
        }
        private set
    /**
     * Weather station of the location
     */
    val station: StationInfo?
        get() {
            checkThread()
            return stationValue
        }

    /**
     * Changed only through setStation, which keeps isDirty in step.
     */
    private var stationValue: StationInfo? = null
    /**
     * Set when provider ids, station or digest change; reset by [clearDirty]
     */
    var isDirty = false
        get() {
            checkThread()
            return field
        }
        private set

    /**
     * Once true, checkThread returns at once and no thread check is ever made again for this
     * instance.
     */
    private var locked = false

    /**
     * Set only by parse, copyFrom or copy; reading them on an instance built without json before
     * one of these runs throws UninitializedPropertyAccessException.
     */
    private lateinit var idValue: String
    private lateinit var pathValue: String
    private lateinit var nameValue: String
    private lateinit var earthPositionValue: EarthPosition
    /**
     * Null by default, so checkThread makes no check until setThreadController supplies one.
     */
    private var threadController: ThreadController? = null

    init {
        // The Boolean from parse is not kept here. If coordinates are missing, earthPositionValue
        // stays unset and earthPosition throws when it is read; readFrom returns this result
        // instead.
        if (json != null) parse(json)

    }

    /**
     * Freezes the object, disabling further listener checks
     */
    fun freeze() {
        // Only the station held at this moment is marked finished; a station set later keeps its
        // own checks.
        locked = true
        station?.markFinished()
    }

    /**
     * The landscapes array, station, position and season map are duplicated so the two infos don't
     * share them, but the Landscape objects inside the array are shared. isDirty is not copied,
     * though setStation may set it here.
     */
    fun copyFrom(ob: yo.lib.mp.model.location.LocationInfo) {
        checkThread()
        idValue = ob.id
        nameValue = ob.name
        pathValue = ob.path
        city = ob.city
        cityDigest = ob.cityDigest
        setTimeZoneOffset(ob.timeZoneOffset)
        digest = ob.digest
        featureCode = ob.featureCode
        currentProviderId = ob.currentProviderId
        forecastProviderId = ob.forecastProviderId
        landscapeId = ob.landscapeId
        landscapes = copyLandscapes(ob.landscapes)
        setStation(ob.station?.copy())
        earthPositionValue = ob.earthPositionValue.copy()
        elevation = ob.elevation
        seasonMapValue = ob.seasonMap()?.copy()
    }

    /**
     * Sets the provider id for the requestId "current" or "forecast".
     *
     * @param requestId providerId can be applied for
     * @param providerId provider id to use
     */
    fun setProviderId(requestId: String, providerId: String?) {
        checkThread()
        // A repeated value returns early without marking dirty. getProviderId runs first, so an
        // unknown requestId throws there; "nowcasting" passes it and then throws in the else
        // branch unless providerId equals its fixed id.
        if (getProviderId(requestId) == providerId) return
        when (requestId) {
            "current" -> {
                currentProviderId = providerId
                isDirty = true
            }

            "forecast" -> {
                forecastProviderId = providerId
                isDirty = true
            }

            else -> {
                ErrorReporter.putParam("requestId", requestId)
                throw IllegalArgumentException("requestId unexpected")
            }
        }
    }

    fun setStation(station: StationInfo?) {
        checkThread()
        // Passing the same object counts as no change. When both stations are non-null, an equal
        // id also counts as no change: the old object is kept and isDirty is not set. Passing null
        // while a station is held clears it and marks dirty.
        if (stationValue === station) return
        if (station != null) {
            val current = stationValue
            if (current != null) {
                if (current.id == station.id) return
            }
        }
        stationValue = station
        isDirty = true
    }

    fun setThreadController(controller: ThreadController?) {
        threadController = controller
    }

    fun setTimeZoneOffset(value: Float) {
        checkThread()
        timeZoneOffsetValue = value
    }

    /**
     * Writes the object to the json map
     */
    fun writeJson(map: MutableMap<String, JsonElement>) {
        // Keys mirror those read by parse and readFrom; numbers are written as strings.
        checkThread()
        JsonHelper.putString(map, "id", id)
        JsonHelper.putString(map, "name", name)
        JsonHelper.putString(map, "path", path)
        JsonHelper.putString(map, "city", city)
        JsonHelper.putString(map, "e_city_digest", cityDigest)
        JsonHelper.putString(map, "latitude", earthPositionValue.latitude.toString())
        JsonHelper.putString(map, "longitude", earthPositionValue.longitude.toString())
        // A NaN elevation means none is known, so the key is omitted.
        if (!elevation.isNaN()) {
            JsonHelper.putString(map, "elevation", elevation.toString())
        }
        // Formatted with TimeZoneUtil so that parse's TimeZoneUtil.parseOffset can read it back.
        JsonHelper.putString(map, "e_time_zone", TimeZoneUtil.formatOffset(timeZoneOffset))
        if (seasonMap() == null) {
            Logger.log("seasonMap is null")
        }
        JsonHelper.putString(map, "season_map", seasonMap().toString())
        JsonHelper.putString(map, "e_digest", digest)
        JsonHelper.putString(map, "feature_code", featureCode)
        JsonHelper.putString(map, "currentProviderId", currentProviderId)
        JsonHelper.putString(map, "forecastProviderId", forecastProviderId)
        // A local copy lets the getter, and its thread check, run once and allows the smart cast.
        val station = station
        if (station != null) {
            // The station's fields go into a nested "station" object, which readFrom hands to
            // StationInfo.create.
            val map2 = LinkedHashMap<String, JsonElement>()
            JsonHelper.putObject(map, "station", JsonObject(map2))
            station.writeJson(map2)
        }
        // Landscapes go last, under "landscapes" with the list in "l".
        putLandscapes(map)
    }

    fun clearDirty() {
        checkThread()
        isDirty = false
    }

    /**
     * Creates and returns a new instance of the same location info
     */
    fun copy(): yo.lib.mp.model.location.LocationInfo {
        // Unlike copyFrom, this builds a fresh instance and also carries the dirty flag over.
        checkThread()
        val result = yo.lib.mp.model.location.LocationInfo()
        result.idValue = id
        result.nameValue = name
        result.pathValue = path
        result.city = city
        result.cityDigest = cityDigest
        result.setTimeZoneOffset(timeZoneOffset)
        result.digest = digest
        result.featureCode = featureCode
        result.currentProviderId = currentProviderId
        result.forecastProviderId = forecastProviderId
        result.landscapeId = landscapeId
        result.landscapes = copyLandscapes(landscapes)
        result.setStation(station?.copy())
        result.earthPositionValue = earthPositionValue.copy()
        result.elevation = elevation
        result.seasonMapValue = seasonMap()?.copy()
        // Assigned last because result.setStation above sets isDirty to true whenever a station is
        // present; this restores the source's own flag.
        result.isDirty = isDirty
        return result
    }

    /**
     * Empties the digest and marks the info dirty.
     */
    fun clearDigest() {
        checkThread()
        digest = ""
        isDirty = true
    }

    /**
     * Package name of the landscape for this location; airports (feature code AIRP) get a fixed package
     */
    val packageName: String?
        get() {
            checkThread()
            // With no landscape id, only feature code "AIRP" yields a fixed package; otherwise
            // LandscapeUtil maps the id to a package.
            val landscapeId = landscapeId
            if (landscapeId == null) {
                return if ("AIRP" == featureCode) "com.yowindow.airport" else null
            } else {
                return LandscapeUtil.findPackageName(landscapeId)
            }
        }

    /**
     * Whether the winter holiday counted down to here is New Year's Eve rather than Christmas: a
     * location in a country where New Year is the main winter holiday (by its path).
     */
    fun celebratesNewYear(): Boolean = NEW_YEAR_COUNTRIES.any { path.contains(it) }

    /**
     * Confirmed by the location server: it carries the server's digest.
     */
    fun isVerified(): Boolean = digest != null

    fun hasCity(): Boolean {
        checkThread()
        return city != null
    }


    /**
     * Reads 'location' node json object created with [.writeJson]
     *
     * @return true if location is parsed successfully, so location is created
     * @see .writeJson
     */
    fun readFrom(map: JsonObject): Boolean {
        // Provider ids and the station are read even when parse returns false. A missing "station"
        // makes StationInfo.create return null, so setStation(null) drops any station held and
        // marks the info dirty. Exceptions from parse for a missing id, name or path propagate.
        checkThread()
        var result = parse(map)
        currentProviderId = JsonHelper.getString(map, "currentProviderId")
        forecastProviderId = JsonHelper.getString(map, "forecastProviderId")
        val stationJson = JsonHelper.getObject(map, "station")
        setStation(StationInfo.create(stationJson))
        return result
    }

    private fun checkThread() {
        // A frozen instance skips all checks. With no global controller in RsLib, the check is
        // skipped as well, even when this instance has its own controller.
        if (locked) return
        if (RsLib.getThreadController() == null) {
            return
        }
        threadController?.checkThread()
    }

    /**
     * Reads 'location' node json object
     *
     * @return true if location is parsed successfully, false when latitude or longitude is missing
     */
    fun parse(map: JsonObject): Boolean {
        checkThread()
        // The id, name and path are required and end parsing with IllegalStateException when
        // absent; every other field is optional.
        idValue = checkNotNull(LocationUtil.normalizeId(JsonHelper.getString(map, "id")))
        nameValue = JsonHelper.getString(map, "name") ?: throw IllegalStateException("name is null")
        pathValue = JsonHelper.getString(map, "path") ?: throw IllegalStateException("path is null")
        city = JsonHelper.getString(map, "city")
        // A city equal to the location itself is reported and dropped rather than kept.
        if (LocationUtil.normalizeId(id) == LocationUtil.normalizeId(city)) {
            ErrorReporter.putParam("cityId", city)
            ErrorReporter.report(IllegalStateException("cityId matches regionId"))
            city = null
        }
        cityDigest = JsonHelper.getString(map, "e_city_digest")
        val lat = JsonHelper.getFloat(map, "latitude")
        val lon = JsonHelper.getFloat(map, "longitude")
        // Missing coordinates end parsing with false after the id, name, path and city are already
        // set, while later fields keep their earlier values.
        if (lat.isNaN() || lon.isNaN()) {
            return false
        }
        earthPositionValue = EarthPosition(lat, lon)
        elevation = JsonHelper.getFloat(map, "elevation").toDouble()

        val tzValue = TimeZoneUtil.parseOffset(JsonHelper.getString(map, "e_time_zone"))
        // An absent or unparsable zone comes back as NaN and keeps the previous offset.
        if (!tzValue.isNaN()) {
            setTimeZoneOffset(tzValue)
        }
        // Must follow the assignment of earthPositionValue, because defaultSeasonMap reads the
        // latitude.
        val seasonMapJson = JsonHelper.getString(map, "season_map") ?: defaultSeasonMap()
        seasonMapValue = SeasonMap(seasonMapJson)
        digest = JsonHelper.getString(map, "e_digest")
        featureCode = JsonHelper.getString(map, "feature_code")
        val landscapesJson = JsonHelper.getObject(map, "landscapes")
        // Without a "landscapes" key, both landscapes and landscapeId keep their earlier values.
        if (landscapesJson != null) {
            landscapes = parseLandscapes(landscapesJson)
            val landscapes = landscapes
            if (landscapes != null) {
                for (landscape in landscapes) {
                    // The first landscape whose normalized geoname id equals this location's id
                    // supplies landscapeId; if none matches, landscapeId is left unchanged.
                    if (id == landscape.geonameId) {
                        landscapeId = landscape.shortId
                        break
                    }
                }
            }
        }
        return true
    }

    private fun defaultSeasonMap(): String {
        checkThread()
        // A latitude of 0 counts as northern. A southern location such as latitude -33.9 gets the
        // shifted table, where 06.01 starts winter.
        return if (earthPosition.latitude >= 0) {
            "03.10 spring/06.01 summer/10.01 autumn/11.05 winter"
        } else {
            "03.10 autumn/06.01 winter/08.01 spring/11.05 summer"
        }
    }

    /**
     * Season change table, example: 01.01 winter/02.01 spring/06.01 summer/10.01 autumn
     */
    fun seasonMap(): SeasonMap? {
        checkThread()
        return seasonMapValue
    }

    /**
     * Returns a new array that holds the same Landscape objects, so changing isSelected on one is
     * seen through the copy.
     */
    private fun copyLandscapes(value: Array<Landscape>?): Array<Landscape>? {
        if (value == null) {
            return null
        }
        val result = Arrays.copyOf(value, value.size)
        var i = 0
        for (landscape in value) {
            result[i] = value[i]
            i++
        }
        return result
    }

    /**
     *
     * @param map 'location' node json object
     */
    private fun putLandscapes(map: MutableMap<String, JsonElement>) {
        checkThread()
        // With no landscapes the "landscapes" key is left out entirely.
        val landscapes = landscapes ?: return
        val map2 = LinkedHashMap<String, JsonElement>()
        map.put("landscapes", JsonObject(map2))
        val list = ArrayList<JsonElement>()
        map2.put("l", JsonArray(list))
        for (landscape in landscapes) {
            // A failure on one landscape, for example an unset shortId, is reported and only that
            // entry is skipped.
            try {
                val map3 = LinkedHashMap<String, JsonElement>()
                JsonHelper.putString(map3, "id", landscape.shortId)
                JsonHelper.putString(map3, "name", landscape.name)
                JsonHelper.putString(map3, "geoname_id", landscape.geonameId)
                JsonHelper.putInt(map3, "v", landscape.version)
                val views = landscape.views
                if (views != null) {
                    val list2 = ArrayList<JsonElement>()
                    for (view in views) {
                        list2.add(JsonPrimitive(view))
                    }
                    JsonHelper.putArray(map3, "views", JsonArray(list2))
                }
                list.add(JsonObject(map3))
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }
    }

    /**
     * Known requestId are: "nowcasting", "current", "forecast"
     */
    fun getProviderId(requestId: String): String? {
        // "nowcasting" always returns a fixed id that is not stored; any other unknown id is
        // recorded and throws.
        checkThread()
        when (requestId) {
            "current" -> return currentProviderId
            "forecast" -> return forecastProviderId
            "nowcasting" -> return "foreca-nowcasting"
        }
        ErrorReporter.putParam("requestId", requestId)
        throw IllegalArgumentException("requestId unexpected")
    }

    /**
     * Reads JSON node 'landscapes' whose 'l' element holds one landscape object or an array of them
     */
    private fun parseLandscapes(map: JsonObject): Array<Landscape>? {
        checkThread()
        val node = JsonHelper.findElement(map, "l")
        if (node == null) {
            ErrorReporter.report(IllegalArgumentException("\"l\" node missing"))
            return null
        }
        val l: JsonArray
        // putLandscapes always writes an array, but a single object is also accepted and wrapped
        // into a one-item array.
        if (node is JsonArray) {
            l = node
        } else {
            val items = ArrayList<JsonElement>()
            items.add(node as JsonObject)
            l = JsonArray(items)
        }
        val list = ArrayList<Landscape>()
        for (i in 0 until l.size) {
            val json = l[i].jsonObject
            val landscape = Landscape()
            val shortId = JsonHelper.getString(json, "id")
            // Entries without an id are reported and skipped, so the result can be shorter or even
            // empty, but it is not null on this path.
            if (shortId == null) {
                ErrorReporter.putParam("locationId", id)
                ErrorReporter.report(IllegalStateException("shortId is null"))
                continue
            }
            landscape.shortId = shortId
            landscape.name = JsonHelper.getString(json, "name")
            landscape.geonameId = LocationUtil.normalizeId(JsonHelper.getString(json, "geoname_id"))
            // The version defaults to 1 when "v" is absent.
            landscape.version = JsonHelper.getInt(json, "v", 1)

            val views = JsonHelper.getArray(json, "views")
            if (views != null) {
                // Each view is taken as the content of its primitive.
                landscape.views = Array(views.size) { views[it].jsonPrimitive.content }
            }
            list.add(landscape)
        }
        return list.toTypedArray()
    }

    /**
     * Landscape available for a location
     */
    class Landscape {
        /**
         * Short landscape id
         */
        lateinit var shortId: String

        @JvmField
        var name: String? = null

        var geonameId: String? = null

        @JvmField
        var version = 1
        /**
         * Landscape view names
         */
        @JvmField
        var views: Array<String?>? = null

        /**
         * isSelected and isHidden are neither written by putLandscapes nor read by
         * parseLandscapes, so they exist only in memory.
         */
        var isSelected = false

        var isHidden = false

        /*
		 * Equality is checked using short id
		 */
        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            if (this === other) return true
            val landscape = other as Landscape
            // Only shortId decides equality; name, version, views and flags are ignored.
            return shortId == landscape.shortId
        }

        override fun hashCode(): Int {
            // Hashes the same field equals compares, keeping hash-based collections consistent.
            return shortId.hashCode()

        }
    }



    companion object {
        /**
         * Matched as substrings of the location path by celebratesNewYear.
         */
        private val NEW_YEAR_COUNTRIES = listOf("Russia", "Belarus", "Ukraine", "Kazakhstan", "China", "Japan")
    }
}

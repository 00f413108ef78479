/*
 * Keeps the list of weather stations near a location given in the Bundle, loads it from the server
 * as JSON and then fetches current weather for each row shown, reporting progress through
 * callbacks. loadStationsAsync either starts a station-list download or, when coordinates are
 * missing, offers only the location's own station. stationsLoadListener turns the JSON into
 * StationItem rows with that own station first. The UI then calls requestWeather per row:
 * loadWeather tracks each download in weatherTasks, and weatherLoadListener passes results to
 * onWeatherLoaded, which caches them and calls onItemUpdated. Selection lives both in
 * selectedStationId and in each row's selected flag, kept in step by selectStation.
 */
package yo.host.ui.weather

import android.os.Bundle
import android.text.TextUtils
import common.core.Log
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.json.JsonHelper as JsonUtil
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.time.TimeFormat
import rs.lib.mp.time.TimeUtil
import rs.lib.util.StringUtil
import yo.app.R
import yo.host.ui.landscape.view.state.LoadState
import yo.lib.gl.ui.weather.WeatherIcon
import yo.lib.gl.ui.weather.WeatherIconPicker
import yo.lib.mp.model.location.Coordinates
import yo.lib.mp.model.location.StationInfo
import yo.lib.mp.model.location.WeatherLocation
import yo.lib.mp.model.location.LocationRepository
import yo.lib.mp.model.server.YoServer
import yo.lib.mp.model.weather.WeatherData
import yo.lib.mp.model.weather.WeatherDownloadTask
import yo.lib.mp.model.weather.WeatherFormatter
import yo.lib.mp.model.weather.WeatherRequest
import yo.widget.view.WeatherIconSet

internal class StationListController(
    private val arguments: Bundle
) {
    /**
     * Changed only through selectStation; init seeds it with the location's station id, or "" when
     * the location has none.
     */
    var selectedStationId: String? = null
        private set

    private var lazyLoad = false
    /**
     * Each load assigns a new list rather than clearing this one, so a reference taken earlier
     * keeps the old rows.
     */
    var stations = mutableListOf<StationItem>()
        private set
    /**
     * One instance reused for every result; each onWeatherLoaded overwrites what the previous one
     * read.
     */
    private val weatherData = WeatherData()
    private val iconPicker = WeatherIconPicker()
    /**
     * Keyed by row item id, with "" for a row without one; an entry exists only while that
     * download runs.
     */
    private val weatherTasks = HashMap<String, WeatherDownloadTask>()
    var onAllWeatherLoaded: (() -> Unit)? = null
    var onItemUpdated: ((item: ProviderItem) -> Unit)? = null
    var stateListener: ((state: LoadState) -> Unit)? = null
    private var mockMode = false
    /**
     * Becomes true once a different id is selected and is never reset here.
     */
    var selectionChanged = false
        private set

    /**
     * Throws IllegalStateException when the Bundle has no location id; latitude and longitude read
     * as NaN when absent, which loadStationsAsync treats as no coordinates.
     */
    private val locationId: String
        get() = checkNotNull(arguments.getString(EXTRA_LOCATION_ID))
    private val latitude: Double
        get() = arguments.getDouble(EXTRA_LATITUDE_ID, Double.NaN)
    private val longitude: Double
        get() = arguments.getDouble(EXTRA_LONGITUDE_ID, Double.NaN)
    private val isNight: Boolean
        get() = arguments.getBoolean(EXTRA_IS_NIGHT, false)
    private val location: WeatherLocation
        get() = LocationRepository.get(locationId)

    // Receives the end of each station weather download task
    private val weatherLoadListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            val weatherTask = (e as TaskEvent).task as WeatherDownloadTask
            val request = weatherTask.request
            val stationId = request.stationId ?: ""
            // Finish events for downloads no longer tracked are ignored.
            if (!weatherTasks.containsKey(stationId)) return

            // Removed before the callbacks run so that, for the last download, checkLoadsDone sees
            // an empty map.
            weatherTasks.remove(stationId)
            // A failed download is still passed on with null weather, so its row gets the
            // unsupported icon and a cache entry.
            if (!weatherTask.isSuccess()) {
                onWeatherLoaded(request.locationId, stationId, null)
                checkLoadsDone()
                return
            }
            val weatherJson = JsonUtil.getObject(checkNotNull(weatherTask.json).jsonObject, "weather")
            onWeatherLoaded(request.locationId, request.stationId ?: "", weatherJson)

            checkLoadsDone()
        }
    }

    private val stationsLoadListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            Log.info("StationListController", "onStationsLoadFinish")
            val task = e as TaskEvent
            // Throws if no station-list task is stored when the event arrives.
            val loadTask = stationsTask ?: throw IllegalStateException("Required value was null.")
            val error = loadTask!!.getError()

            if (mockMode) {
                loadMockStations()
                return
            }

            stations = ArrayList()
            // On error the list holds only the location's own station row (when it has one) and
            // ERROR is reported.
            if (error != null) {
                Log.info("StationListController", ("onLoadFinish(), error..." + error.details).trimIndent())
                task.consume()
                addCurrentLocation(stations)
                stateListener?.invoke(LoadState.ERROR)
                return
            }
            stationsTask?.onFinishSignal?.remove(this)
            stationsTask = null
            // A cancelled load leaves the list empty and reports no state.
            if (loadTask.isCancelled()) {
                return
            }
            var json = checkNotNull(loadTask.json).jsonObject
            val set = HashSet<String>()

            // A single station comes as an object instead of an array
            val stationValue = JsonUtil.findValue(json, "station")
            // For example {"station":{...}} becomes a one-element array; a reply without a
            // "station" key gives ERROR with only the own-station row.
            val stationList = stationValue as? JsonArray ?: run {
                if (stationValue == null) null
                else {
                    val v2 = JsonArray(mutableListOf<JsonElement>().apply {
                        add(stationValue.jsonObject)
                    })
                    v2
                }
            } ?: run {
                addCurrentLocation(stations)
                stateListener?.invoke(LoadState.ERROR)
                return
            }
            val all = mutableListOf<StationItem>()
            addCurrentLocation(all)
            val selectedStationId = selectedStationId
            var currentItem = all.firstOrNull()
            val currentLocation = currentItem?.location
            for (itemJson in stationList) {
                val item = itemJson as JsonObject
                val id = JsonUtil.getString(item, "id") ?: ""
                // The first entry with a given id wins; the id is recorded before
                // StationInfo.create, so an entry it rejects still blocks later duplicates.
                if (set.contains(id)) continue

                set.add(id)
                val stationItem = parseStation(item)
                val stationInfo = StationInfo.create(item)
                stationInfo ?: continue

                // When the server lists the location's own station, its fresh info replaces that
                // row's location instead of adding a second row for it.
                if (currentItem != null && currentLocation != null && currentLocation.id == stationInfo.id) {
                    currentItem.location = stationInfo
                } else {
                    stationItem.location = stationInfo
                    all!!.add(stationItem)
                }
            }
            if (selectedStationId == "") {
                var item = stations.firstOrNull { it.itemId == ""}
                item?.selected = true
            }
            stations.addAll(all)
            Log.info("StationListController", "onStationsLoadFinish: stations ${all.size}")
            stateListener?.invoke(LoadState.SUCCESS)
        }
    }

    init {
        val id = location.station?.id ?:""
        selectStation(id)
        Log.info("StationListController", "init: selectedStationId=" + selectedStationId)
    }


    private fun loadWeather(item: StationItem) {
        Log.debug("StationListController", "loadWeather: item=$item")
        val pid = if (StringUtil.equal(item.itemId, "")) null else item.itemId
        val id = pid ?: ""
        // Only one download per row id at a time.
        if (weatherTasks.containsKey(id)) return

        val request = WeatherRequest(locationId, "current", item.providerId)
        request.setStationProviderId(item.providerId)
        request.caller = "stationsList"
        request.background = true
        if (!TextUtils.isEmpty(pid)) {
            request.setStationId(pid)
        }
        val task = WeatherDownloadTask(request)
        task.onFinishSignal!!.add(weatherLoadListener)
        // The entry is stored before start so that a completion reported during start still finds
        // it.
        weatherTasks[id] = task
        task.start()
    }

    /**
     * Runs after each completion, success or failure, and fires every time the map becomes empty.
     */
    private fun checkLoadsDone() {
        if (weatherTasks.isEmpty()) {
            onAllWeatherLoaded?.invoke()
        }
    }

    /**
     * Antenna icon for personal stations, airport icon for all others.
     */
    private fun getIconResource(isPws: Boolean): Int {
        return if (isPws) R.drawable.ic_baseline_settings_input_antenna_24 else R.drawable.ic_airport_24px
    }

    // Display name of a station, currently the name as it is
    private fun formatName(name: String, isPws: Boolean): String {
        return name
    }

    fun clearSelectedStation() {
        if (selectedStationId == null) return

        selectStation(null)
    }

    /**
     * Cancels any running station-list load and drops cached weather; weather downloads already
     * running are left to finish.
     */
    fun loadStationsAsync() {
        Log.info("StationListController", "loadStationsAsync")
        stationsTask?.cancel()
        stations = ArrayList()
        weatherByStationId.clear()
        if (latitude.isNaN() || longitude.isNaN()) {
            Log.info("StationListController", "loadStationsAsync: invalid lat and lan")
            val result = addCurrentLocation(stations)
            stateListener?.invoke(LoadState.SUCCESS)
        } else{
            loadStationsFromServer()
        }
    }
    private var stationsTask: JsonDownloadTask? = null

    /**
     * PROGRESS is reported before the download starts; the stored task lets a later call cancel it
     * and lets the listener read its result.
     */
    private fun loadStationsFromServer() {
        val url = buildStationListUrl()
        var loadTask = JsonDownloadTask(url)
        loadTask.setManual(true)
        loadTask.onFinishSignal.add(stationsLoadListener)
        stateListener?.invoke(LoadState.PROGRESS)
        loadTask.start()
        stationsTask = loadTask
    }

    /**
     * Picks the row whose location id equals stationId; when locationId is empty or nothing
     * matches, the first row takes the result. With rows [own A, B], a result for "B" goes to B,
     * and one for an unknown id goes to A.
     */
    private fun onWeatherLoaded(
        locationId: String?,
        stationId: String?,
        weatherJson: JsonObject?
    ) {
        // Falls back to the first item; a list reset for a reload has none, and the result is dropped.
        var item = stations.firstOrNull() ?: return

        if (!TextUtils.isEmpty(locationId)) {
            val qItem =
                stations.firstOrNull { it.location?.let { location -> location.id == stationId } == true }
            if (qItem != null) {
                item = qItem
            }
        }

        Log.debug("StationListController", "onWeatherLoaded: $item, success=${weatherJson != null}")
        val action = ItemAction()
        val icon = WeatherIconSet.getBaseId(null)
        action.text = null
        action.iconId = WeatherIcon.UNSUPPORTED + icon
        val wd = weatherData
        if (weatherJson != null) {
            wd.readJson(weatherJson)
            action.text = WeatherFormatter.format(wd, false)
            action.iconId = icon + iconPicker.pickForDayTime(wd, isNight)

            // An update time of 0 is treated as missing. Otherwise diff is in milliseconds: 90
            // minutes gives 5,400,000, so formatElapsed gets 5400 seconds and outdated is true,
            // since the limit is 3,600,000 (one hour).
            val updateTime = wd.current.updateTime
            if (updateTime == 0L ) {
                Log.error("StationsListActivity, updateTime is null")
            } else {
                val diff = TimeUtil.now() - updateTime
                item.customName = TimeFormat.formatElapsed(diff / 1000)
                item.outdated = diff > 60 * 60 * 1000
            }
        }
        item.action = action
        // Cached even when the download returned no weather, so requestWeather will not try this
        // station again until the list is loaded again.
        weatherByStationId[item.itemId] = action
        onItemUpdated?.invoke(item)
    }

    /**
     * Keyed by row item id in insertion order; loadStationsAsync clears it.
     */
    private val weatherByStationId = LinkedHashMap<String, ItemAction>()

    /**
     * Adds nothing when the location has no station. The provider falls back to "metar"; for
     * "pws:ABC" the item id stays "pws:ABC" while the summary is "ABC".
     */
    private fun addCurrentLocation(stations: MutableList<StationItem>) {
        val info = location.station

        if (info == null) return
        var id: String? = info.id
        if (info.isPersonal) {
            // For a personal station, the summary drops the "pws:" prefix while the item id keeps
            // it.
            id = info.id?.replace("pws:", "") ?: ""
        }
        val provider = location.getProviderId("current")?: "metar"
        val stationId = info.id ?: ""
        val title = info.name ?: ""
        val name = formatName(title, info.isPersonal)
        val item = StationItem(stationId, name, provider, info)
        item.summary = id
        item.selected = stationId == selectedStationId
        item.iconId = getIconResource(info.isPersonal)
        stations.add(item)
    }

    /**
     * Appends each server parameter as key=value, or as a bare key when its value is null; for
     * {a:"1", b:null} the tail is "&a=1&b".
     */
    private fun buildStationListUrl(): String {
        val service = YoServer
        val result = StringBuilder(service.serverUrl)
        result.append("?request=station_list")
        val s = Coordinates
        result.append("&lat=" + s.format(latitude))
        result.append("&lon=" + s.format(longitude))
        result.append("&output=json&format=2")
        result.append("&cid=")
        result.append(service.clientId)
        val parameters = YoServer.parameters
        val it = parameters.keys().iterator()
        while (it.hasNext()) {
            val key = it.next()
            val value = parameters.get(key)
            if (value != null) {
                result.append("&")
                result.append(key)
                result.append("=")
                result.append(value)
            } else {
                result.append("&")
                result.append(key)
            }
        }
        return result.toString()
    }

    /**
     * A "pws" station with id "123" gets item id "pws:123", matching the prefixed ids
     * addCurrentLocation keeps. The provider falls back to "metar", the summary is set only when
     * the name differs from the id, and location is left null for the caller to fill.
     */
    private fun parseStation(item: JsonObject): StationItem {
        val stationId = JsonUtil.getString(item, "id") ?: ""
        val name = JsonUtil.getString(item, "name") ?: ""
        var type = JsonUtil.getString(item, "type") ?: ""
        val providerId = JsonUtil.getString(item, "provider")
        val isPws = StringUtil.equal(type, "pws")
        var itemId: String
        if (isPws) {
            itemId = stationId
            itemId = "pws:$itemId"
        } else {
            itemId = stationId
        }
        val primaryName = formatName(name, isPws)
        val iconResource = getIconResource(isPws)
        val result = StationItem(itemId, primaryName, providerId ?: "metar", null)
        if (name != stationId) {
            result.summary = stationId
        }
        result.iconId = iconResource
        result.selected = itemId == selectedStationId
        return result
    }

    private fun loadMockStations() {
        val stations = ArrayList<ProviderItem>()
        for (i in 1..10) {
            val id = "id-" + i
            val name = "name-" + i
            val provider = "provider-" + i
            val info = StationInfo.create(JsonObject(mapOf())) ?: throw IllegalStateException("Required value was null.")
            val item = StationItem(id, name, provider, info)
            item.summary = "summary-" + i
            stations.add(item)
        }
        stateListener?.invoke(LoadState.SUCCESS)
    }

    /**
     * Unselects every selected row and selects the matching one, notifying each change. The id is
     * stored even when no row matches, so rows built later read their selected flag from it. Once
     * selectionChanged is true, this happens again on each call, even for the same id.
     */
    fun selectStation(stationId: String?) {
        if (stationId != selectedStationId) {
            selectionChanged = true
        }
        if (selectionChanged) {
            stations.filter { it.selected }.forEach {
                it.selected = false
                onItemUpdated?.invoke(it)
            }
            val item = stations.firstOrNull { it.itemId == stationId }
            item?.let {
                it.selected = true
                onItemUpdated?.invoke(it)
            }
        }
        selectedStationId = stationId
    }

    /**
     * Downloads still running afterwards update rows and caches without notifying anyone.
     */
    fun clearListeners() {
        stateListener = null
        onItemUpdated = null
        onAllWeatherLoaded = null
    }

    fun requestWeather(item: StationItem) {
        // A row made again (after a reload) gets the weather already loaded for its station.
        weatherByStationId[item.itemId]?.let { item.action = it; return }

        // The own-station row uses the "" key here as well, the same key loadWeather stores.
        if (weatherTasks.containsKey(item.itemId)) return

        // In lazy mode a new download starts only when nothing is cached and nothing is running.
        if (lazyLoad && (weatherByStationId.isNotEmpty() || weatherTasks.isNotEmpty())) return

        loadWeather(item)
    }

    /**
     * Bundle keys read by the getters above; only the location id is required.
     */
    companion object {
        const val EXTRA_LOCATION_ID = "extraLocationId"
        const val EXTRA_LATITUDE_ID = "extraLatitudeId"
        const val EXTRA_LONGITUDE_ID = "extraLongitudeId"
        const val EXTRA_IS_NIGHT = "extraIsNight"
    }
}

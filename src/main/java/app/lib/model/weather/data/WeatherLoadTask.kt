package app.lib.model.weather.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonHelper
import yo.lib.mp.model.location.Coordinates
import yo.lib.mp.model.location.WeatherLocation
import yo.lib.mp.model.server.YoServer
import yo.lib.mp.model.weather.WeatherRecord
import yo.lib.mp.model.weather.WeatherRequest
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Loads the current weather of a location's station, or without one the request's ("current" or
 * "forecast") weather of its position from the request's provider, from the weather server
 * (weather/?request=current&station=... or weather/?request=...&lat=...&lon=...&provider=...,
 * answering {"weather": {"current": {temperature, sky, precipitationChance, updateTime}}}, or for
 * "forecast" an array of such records, one per day): [fetch] off the main thread, then [applyResult]
 * stores it, or the error, in the location's weather while the location is still the request's place.
 */
class WeatherLoadTask(private val location: WeatherLocation, private val request: WeatherRequest) {
    private var json: JsonObject? = null
    private var error: RsError? = null
    /** The place the load was started for, whatever is shown when its requests go out. */
    private val info = location.getInfo()

    fun getRequest(): WeatherRequest = request

    fun fetch() {
        try {
            // The station is used only for "current". Forecasts, and places without a station, go
            // by position.
            val station = info.station?.id?.takeIf { request.requestId == "current" }
            val position = info.earthPosition
            val where = if (station != null) "&station=${URLEncoder.encode(station, "UTF-8")}"
            else "&lat=${Coordinates.format(position.latitude.toDouble())}&lon=${Coordinates.format(position.longitude.toDouble())}" +
                "&provider=${URLEncoder.encode(request.providerId, "UTF-8")}"
            val url = "${YoServer.serverUrl}?request=${request.requestId}$where"
            val c = URL(url).openConnection() as HttpURLConnection
            // 10 s each to connect and to read. A timeout lands in the catch as a load error.
            c.connectTimeout = 10000
            c.readTimeout = 10000
            // Any status but 200 is a load error, and the body is not read.
            if (c.responseCode != 200) throw IllegalStateException("HTTP ${c.responseCode}")
            // The whole body is decoded as UTF-8. A top level that is not an object throws and is
            // caught below.
            json = Json.parseToJsonElement(c.inputStream.use { it.readBytes().decodeToString() }).jsonObject
        } catch (e: Exception) {
            // json stays null, so applyResult takes the no-weather path with this error.
            error = RsError("loadError", e.toString(), "Update error")
        }
    }

    /**
     * Runs after fetch. It uses whatever fetch left in json and error.
     */
    fun applyResult() {
        // a place shown since the request was made keeps its own weather
        if (request.locationId != location.id) return
        val weather = location.weather
        val isForecast = request.requestId == "forecast"
        // The answer sits under weather.<requestId>. A missing key gives null.
        val answer = JsonHelper.getObject(json, "weather")?.get(request.requestId)
        // "forecast" needs an array and "current" an object. Any other shape counts as no weather.
        val days = if (isForecast) (answer as? JsonArray)?.map { it.jsonObject } else (answer as? JsonObject)?.let { listOf(it) }
        if (days == null) {
            // the records held keep their values
            for (record in if (isForecast) weather.forecast.toList() else listOf(weather.current)) {
                // With no fetch error, for example a wrong shape, the error says "no weather".
                weather.setRecord(record, Float.NaN, null, Float.NaN, 0, 0, error ?: RsError("loadError", "no weather", "Update error"))
            }
            return
        }
        val records = days.map { day ->
            val record = if (isForecast) WeatherRecord("forecast") else weather.current
            weather.setRecord(
                record, JsonHelper.getFloat(day, "temperature"), JsonHelper.getString(day, "sky"),
                JsonHelper.getFloat(day, "precipitationChance"), JsonHelper.getString(day, "updateTime")?.toLongOrNull() ?: 0L, TTL_MS, null
            )
            record
        }
        // The forecast list is replaced whole, only after every day has been read.
        if (isForecast) weather.setForecast(records)
    }

    companion object {
        /**
         * 3 × 3600 × 1000 = 10,800,000 ms, three hours.
         */
        private const val TTL_MS = 3 * 3600 * 1000L
    }
}

package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.time.Instant
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * Replacement of the weather server (route group "/weather/"), on the stations of stations.json:
 * `request=station_list&lat=&lon=` answers the stations within 50 km, nearest first; `request=current&station=`
 * answers that station's last observation; `request=current&lat=&lon=&provider=` (no station) answers the
 * observation of the station nearest the point; `request=forecast&lat=&lon=&provider=` answers that provider's
 * forecast, a record per day, held by the station nearest the point that has one.
 */
class WeatherServer(private val stations: MutableList<JsonObject> = held.toMutableList()) : HttpHandler {
    /** How long each request is held before its answer, as a slow server would. */
    var delayMs = 0L

    override fun handle(exchange: HttpExchange) {
        Thread.sleep(delayMs)
        val params = exchange.params()
        when (params["request"]) {
            "station_list" -> stationList(exchange, params)
            "current" -> if (params["station"] == null) near(exchange, params, "observation") else current(exchange, params)
            "forecast" -> near(exchange, params, "forecast")
            else -> exchange.reply(400, error("unknown request"))
        }
    }

    /** The stations by distance from the request's point, nearest first; null (answered 400) without a point. */
    private fun byDistance(exchange: HttpExchange, params: Map<String, String>): List<Pair<JsonObject, Double>>? {
        val lat = params["lat"]?.toDoubleOrNull()
        val lon = params["lon"]?.toDoubleOrNull()
        if (lat == null || lon == null || lat !in -90.0..90.0 || lon !in -180.0..180.0) {
            exchange.reply(400, error("lat and lon required"))
            return null
        }
        return stations.map { it to distanceKm(lat, lon, it.number("latitude"), it.number("longitude")) }.sortedBy { it.second }
    }

    private fun stationList(exchange: HttpExchange, params: Map<String, String>) {
        val near = (byDistance(exchange, params) ?: return)
            .filter { it.second <= RADIUS_KM }
            .map { JsonObject(it.first - "observation" - "forecast") }
        exchange.reply(200, JsonObject(mapOf("station" to JsonArray(near))).toString())
    }

    /** The provider's forecast, or any provider's observation, of the nearest station that holds one. */
    private fun near(exchange: HttpExchange, params: Map<String, String>, kind: String) {
        val provider = params["provider"]
        if (provider == null) {
            exchange.reply(400, error("provider required"))
            return
        }
        val data = (byDistance(exchange, params) ?: return).firstNotNullOfOrNull {
            it.first[kind]?.jsonObject?.let { held -> if (kind == "forecast") held[provider] else held }
        }
        if (data == null) exchange.reply(404, error("no $kind of $provider near the point"))
        else answer(exchange, params["request"]!!, data)
    }

    private fun current(exchange: HttpExchange, params: Map<String, String>) {
        val id = params["station"]?.removePrefix("pws:")
        val station = stations.firstOrNull { it.text("id") == id }
        if (station == null) {
            exchange.reply(404, error("station not found: $id"))
            return
        }
        answer(exchange, "current", station["observation"]!!.jsonObject)
    }

    /** Holds [days] as [provider]'s forecast at station [id]. */
    fun setForecast(id: String, provider: String, days: List<JsonObject>) {
        val i = stations.indexOfFirst { it.text("id") == id }
        val held = stations[i]["forecast"]?.jsonObject ?: JsonObject(emptyMap())
        stations[i] = JsonObject(stations[i] + ("forecast" to JsonObject(held + (provider to JsonArray(days)))))
    }

    /** [data], a record or an array of them, with each time as "updateTime" in epoch ms. */
    private fun answer(exchange: HttpExchange, request: String, data: JsonElement) {
        val record = { it: JsonObject -> JsonObject(it - "time" + ("updateTime" to JsonPrimitive(Instant.parse(it.text("time")).toEpochMilli()))) }
        val answer = if (data is JsonArray) JsonArray(data.map { record(it.jsonObject) }) else record(data.jsonObject)
        exchange.reply(200, JsonObject(mapOf("weather" to JsonObject(mapOf(request to answer)))).toString())
    }

    private fun error(message: String) = JsonObject(mapOf("error" to JsonPrimitive(message))).toString()

    companion object {
        private const val RADIUS_KM = 50.0

        private fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLon = Math.toRadians(lon2 - lon1)
            val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
            return 2 * 6371 * asin(sqrt(a))
        }

        /** The stations file, read once; each server holds its own copy. */
        private val held: List<JsonObject> by lazy {
            val text = WeatherServer::class.java.getResource("stations.json")!!.readText()
            Json.parseToJsonElement(text).jsonObject["stations"]!!.jsonArray.map { it.jsonObject }
        }
    }
}

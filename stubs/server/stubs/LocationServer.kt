package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Replacement of the location server (/location/), over the places in places.json:
 * - search?q=&limit=: the places whose names start with q, as [{geoname_id, value, feature_code}];
 * - info?id= or info?lat=&lon=: the place with that id, or the nearest one, as location info.
 * A place's info names its weather station, one of the weather server's (stations.json).
 */
class LocationServer : HttpHandler {
    override fun handle(exchange: HttpExchange) {
        val params = exchange.params()
        when (exchange.requestURI.path.removePrefix("/location/")) {
            "search" -> search(exchange, params["q"].orEmpty(), params["limit"]?.toIntOrNull() ?: 30)
            "info" -> info(exchange, params)
            else -> exchange.reply(404, "")
        }
    }

    private fun search(exchange: HttpExchange, q: String, limit: Int) {
        val found = places.filter { q.isNotBlank() && name(it).startsWith(q.trim(), ignoreCase = true) }.take(limit)
        exchange.reply(200, buildJsonArray {
            for (place in found) add(buildJsonObject {
                put("geoname_id", place.text("id"))
                put("value", place.text("path").split('/').reversed().joinToString(", "))
                put("feature_code", place.text("feature_code"))
            })
        }.toString())
    }

    private fun info(exchange: HttpExchange, params: Map<String, String>) {
        val id = params["id"]?.removePrefix("gn:")
        val lat = params["lat"]?.toDoubleOrNull()
        val lon = params["lon"]?.toDoubleOrNull()
        val place = when {
            id != null -> find(id)
            lat != null && lon != null -> places.minByOrNull {
                val dLat = it.number("latitude") - lat
                val dLon = it.number("longitude") - lon
                dLat * dLat + dLon * dLon
            }
            else -> null
        }
        if (place == null) exchange.reply(404, "") else exchange.reply(200, place.toString())
    }

    companion object {
        val places: List<JsonObject> by lazy {
            val text = LocationServer::class.java.getResource("places.json")!!.readText()
            (Json.parseToJsonElement(text) as JsonArray).map { it.jsonObject }
        }

        fun find(id: String) = places.firstOrNull { it.text("id") == id }

        private fun name(place: JsonObject) = place.text("name")
    }
}

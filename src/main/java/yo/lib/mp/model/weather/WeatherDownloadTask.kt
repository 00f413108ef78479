/*
 * Builds the URL for a WeatherRequest and hands it to JsonDownloadTask, which does the loading.
 * The URL is made once, when the task is constructed, so later changes to the request or to
 * ServerConfig do not reach a task that already exists.
 */
package yo.lib.mp.model.weather

import java.net.URLEncoder
import rs.lib.mp.json.JsonDownloadTask
import yo.lib.mp.model.server.YoServer

/**
 * Loads the weather of a [request] from the weather server; the answer's "weather" node reads into
 * WeatherData.
 */
class WeatherDownloadTask(val request: WeatherRequest) : JsonDownloadTask(buildUrl(request)) {
    companion object {
        private fun buildUrl(r: WeatherRequest): String {
            val params = linkedMapOf(
                "request" to r.requestId, "location" to r.locationId, "provider" to r.providerId,
                "station_provider" to r.stationProviderId, "station" to r.stationId, "caller" to r.caller,
                "background" to r.background.toString(), "output" to "json", "cid" to YoServer.clientId
            )
            // Null values are dropped, so a request with no station sends neither station key. The
            // rest keep the order of linkedMapOf and are URL-encoded as UTF-8, e.g.
            // ?request=current&location=…&provider=foreca&background=false&output=json&cid=android.
            return YoServer.serverUrl + "?" + params.filterValues { it != null }.entries
                .joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        }
    }
}

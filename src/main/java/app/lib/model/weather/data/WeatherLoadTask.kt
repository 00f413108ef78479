package app.lib.model.weather.data

import android.os.Handler
import android.os.Looper
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import platform.model.server.api.config.ServerConfig
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonHelper
import yo.lib.mp.model.location.WeatherLocation
import java.net.HttpURLConnection
import java.net.URL

/**
 * Loads one weather record of a location from the weather server
 * (weather/<requestId>?lat=..&lon=.., answering temperature, description, precipitation_chance,
 * time and ttl in seconds) on a background thread, and stores it, or the error, on the main thread.
 */
class WeatherLoadTask(private val location: WeatherLocation, private val request: WeatherRequest) {

    fun getRequest(): WeatherRequest = request

    fun load(onDone: Runnable) {
        val weather = location.weather
        val record = if (request.requestId == "forecast") weather.forecast else weather.current
        val position = location.getInfo().earthPosition
        Thread {
            val result = runCatching {
                val url = "${ServerConfig.serverUrl}weather/${request.requestId}" +
                    "?lat=${position.latitude}&lon=${position.longitude}"
                val c = URL(url).openConnection() as HttpURLConnection
                c.connectTimeout = 10000
                c.readTimeout = 10000
                if (c.responseCode != 200) error("HTTP ${c.responseCode}")
                Json.parseToJsonElement(c.inputStream.use { it.readBytes().decodeToString() }).jsonObject
            }
            Handler(Looper.getMainLooper()).post {
                val json = result.getOrNull()
                if (json == null) {
                    val e = RsError("loadError", "Update error", result.exceptionOrNull().toString())
                    weather.setRecord(record, Float.NaN, null, Float.NaN, 0, 0, e)
                } else {
                    weather.setRecord(
                        record, JsonHelper.getFloat(json, "temperature"), JsonHelper.getString(json, "description"),
                        JsonHelper.getFloat(json, "precipitation_chance"),
                        JsonHelper.getFloat(json, "time").toLong(), JsonHelper.getFloat(json, "ttl").toLong() * 1000, null
                    )
                }
                onDone.run()
            }
        }.start()
    }
}

package yo.lib.mp.model.weather

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonHelper

/**
 * Weather as the server sends it: {"current": {"updateTime": epoch ms, "temperature": °C,
 * "sky": "clear"|"partly"|"overcast", "precipitation": "rain"|"snow"|null}}.
 */
class WeatherData {
    val current = CurrentWeather()

    fun readJson(json: JsonObject) {
        val node = JsonHelper.getObject(json, "current")
        // updateTime comes as a string; a missing or non-numeric value gives 0.
        current.updateTime = JsonHelper.getString(node, "updateTime")?.toLongOrNull() ?: 0L
        current.temperature = JsonHelper.getFloat(node, "temperature")
        current.sky = JsonHelper.getString(node, "sky")
        current.precipitation = JsonHelper.getString(node, "precipitation")
    }

    class CurrentWeather {
        /** When observed, epoch ms; 0 when unknown. */
        var updateTime = 0L
        /**
         * NaN until read, meaning no temperature.
         */
        var temperature = Float.NaN
        var sky: String? = null
        var precipitation: String? = null
    }
}

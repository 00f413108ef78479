package yo.host.ui.location.organizer.weather

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import platform.model.server.api.config.ServerConfig
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonHelper
import rs.lib.mp.json.JsonRequest
import rs.lib.mp.time.TimeUtil

/**
 * The current weather of locations, loaded from the weather server on demand; [updates] tells the id
 * of a location whose load has ended.
 */
class WeatherCache {
    @JvmField
    val updates = Signal<String>()

    private val weather = HashMap<String, CachedWeather>()
    private val loads = HashMap<String, JsonRequest>()
    private val errors = HashSet<String>()

    /** A new use gives the failed loads another chance. */
    fun init() {
        errors.clear()
    }

    fun release() {
        loads.values.forEach { it.cancel() }
        loads.clear()
    }

    fun isLoading(id: String): Boolean = id in loads

    fun hasError(id: String): Boolean = id in errors

    fun get(id: String): CachedWeather? = weather[id]

    fun clearError(id: String) {
        errors.remove(id)
    }

    fun markLoading(id: String) {
        if (id in loads) return
        val request = object : JsonRequest("${ServerConfig.serverUrl}weather/current?location_id=$id") {
            override fun handleJson(json: JsonElement) {
                val map = json.jsonObject
                val temperature = JsonHelper.getFloat(map, "temperature")
                check(!temperature.isNaN()) { "no temperature" }
                weather[id] = CachedWeather(temperature, JsonHelper.getString(map, "sky"), TimeUtil.currentTimeMillis())
            }
        }
        loads[id] = request
        request.onFinishSignal.add(EventListener {
            loads.remove(id)
            if (request.isCancelled) return@EventListener
            if (request.error != null) errors.add(id)
            updates.dispatch(id)
        })
        request.start()
    }
}

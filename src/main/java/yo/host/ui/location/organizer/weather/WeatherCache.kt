/*
 * Keeps each location's last weather, its running download and its failure flag in three separate
 * collections. markLoading starts a download, and the task's finish listener moves the id out of
 * loads into either weather or errors, then fires updates. Callers read isLoading, hasError and
 * get to choose what a row shows.
 */
package yo.host.ui.location.organizer.weather

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonHelper
import rs.lib.mp.time.TimeUtil
import yo.lib.mp.model.location.LocationRepository
import yo.lib.mp.model.weather.WeatherDownloadTask
import yo.lib.mp.model.weather.WeatherRequest

/**
 * The current weather of locations, loaded on demand from the weather server for each location's
 * station; [updates] tells the id of a location whose load has ended.
 */
class WeatherCache {
    @JvmField
    val updates = Signal<String>()

    private val weather = HashMap<String, CachedWeather>()
    private val loads = HashMap<String, WeatherDownloadTask>()
    private val errors = HashSet<String>()

    /** A new use gives the failed loads another chance. */
    fun init() {
        errors.clear()
    }

    fun release() {
        // Only running tasks are cancelled; the weather and errors entries stay, so cached values
        // are still readable after release.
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
        // A second call while a load runs returns here, so one id never has two tasks.
        if (id in loads) return
        val station = LocationRepository.find(id)?.stationId
        // A location the repository does not know, or one without a station, is marked failed at
        // once and still reported through updates, so a listener waiting on this id hears back.
        if (station == null) {
            errors.add(id)
            updates.dispatch(id)
            return
        }
        val task = WeatherDownloadTask(WeatherRequest(id, "current", null).apply { stationId = station })
        loads[id] = task
        task.onFinishSignal.add(EventListener {
            loads.remove(id)
            // A cancelled task changes neither weather nor errors and fires nothing.
            if (task.isCancelled) return@EventListener
            val current = JsonHelper.getObject(JsonHelper.getObject(task.json as? JsonObject, "weather"), "current")
            val temperature = JsonHelper.getFloat(current, "temperature")
            // A download error or a NaN temperature counts as a failure, and an earlier cached
            // weather for the id is kept rather than removed.
            if (task.error != null || temperature.isNaN()) {
                errors.add(id)
            } else {
                // The stamp is taken at finish, so CachedWeather.isUpdated counts its 30 minutes
                // (1,800,000 ms) from here.
                weather[id] = CachedWeather(temperature, JsonHelper.getString(current, "sky"), TimeUtil.currentTimeMillis())
            }
            updates.dispatch(id)
        })
        task.start()
    }
}

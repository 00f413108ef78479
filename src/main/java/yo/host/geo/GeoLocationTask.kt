package yo.host.geo

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.event.EventListener
import rs.lib.mp.geo.EarthPosition
import rs.lib.mp.task.Task
import yo.lib.mp.model.location.LocationInfoLoadTask
import yo.lib.mp.model.location.LocationInfoRequest
import yo.lib.mp.model.location.WeatherLocation

/**
 * Finds the location the device is at: its position from [provider], then the nearest place from the
 * location server, as [locationInfo].
 */
class GeoLocationTask(private val provider: GeoProvider) : Task() {
    @JvmField
    var locationInfo: WeatherLocation? = null

    /**
     * Passed to the provider; it is 10 seconds unless set before the task runs.
     */
    @JvmField
    var timeoutMs = 10000L

    private var loaded: JsonObject? = null

    init {
        // locationInfo is read only on success; after a failure it keeps its old value, which
        // starts as null.
        onFinishSignal.add(EventListener { if (isSuccess) locationInfo = LocationInfoLoadTask.read(loaded!!) })
    }

    override fun doRun() {
        // With no location within the timeout, the task fails with this message and never queries
        // the server.
        val location = checkNotNull(provider.getLocation(timeoutMs)) { "no location within $timeoutMs ms" }
        val request = LocationInfoRequest(null)
        request.position = EarthPosition(location.latitude.toFloat(), location.longitude.toFloat())
        loaded = LocationInfoLoadTask(request).load()
    }
}

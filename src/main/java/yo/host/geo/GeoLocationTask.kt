package yo.host.geo

import rs.lib.mp.RsError
import rs.lib.mp.event.EventListener
import rs.lib.mp.geo.EarthPosition
import rs.lib.mp.locale.Translator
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

    @JvmField
    var timeoutMs = 10000L

    private var infoTask: LocationInfoLoadTask? = null

    override fun doStart() {
        provider.requestLocation(timeoutMs) { location ->
            if (isCancelled) return@requestLocation
            if (location == null) {
                done(RsError("location", Translator.translate("Location is not available")))
                return@requestLocation
            }
            val request = LocationInfoRequest(null)
            request.position = EarthPosition(location.latitude.toFloat(), location.longitude.toFloat())
            val task = LocationInfoLoadTask(request)
            infoTask = task
            task.onFinishSignal.add(EventListener {
                if (isCancelled) return@EventListener
                locationInfo = task.info
                done(task.error)
            })
            task.start()
        }
    }

    override fun doCancel() {
        provider.cancel()
        infoTask?.cancel()
    }
}

package yo.host.geo

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

/**
 * The device's location from Android's location service: the latest known fix, or else the next one.
 */
class GeoProvider(private val context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: LocationListener? = null

    /**
     * Calls [callback] on the main thread with the location, or with null when none came within [timeoutMs]
     * or location access is not allowed.
     */
    fun requestLocation(timeoutMs: Long, callback: (Location?) -> Unit) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            val last = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            if (last != null) {
                handler.post { callback(last) }
                return
            }
            val provider = manager.getProviders(true).firstOrNull()
            if (provider == null) {
                handler.post { callback(null) }
                return
            }
            val l = LocationListener { location ->
                cancel()
                callback(location)
            }
            listener = l
            manager.requestLocationUpdates(provider, 0L, 0f, l, Looper.getMainLooper())
            handler.postDelayed({
                if (listener === l) {
                    cancel()
                    callback(null)
                }
            }, timeoutMs)
        } catch (e: SecurityException) {
            handler.post { callback(null) }
        }
    }

    fun cancel() {
        val l = listener ?: return
        listener = null
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(l)
    }
}

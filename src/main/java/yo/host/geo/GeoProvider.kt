package yo.host.geo

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The device's location from Android's location service: the latest known fix, or else the next one.
 */
class GeoProvider(private val context: Context) {
    /**
     * Waits, off the main thread, for the location; null when none came within [timeoutMs] or location
     * access is not allowed.
     */
    fun getLocation(timeoutMs: Long): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            val providers = manager.getProviders(true)
            // Picks the newest of the providers' last fixes, by their time.
            val last = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            // A cached fix is returned at once, however old it is.
            if (last != null) return last
            val provider = providers.firstOrNull() ?: return null
            var result: Location? = null
            val received = CountDownLatch(1)
            val listener = LocationListener {
                result = it
                received.countDown()
            }
            // Updates come on the main looper, so a call on the main thread would block the very
            // callback it waits for.
            manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
            try {
                received.await(timeoutMs, TimeUnit.MILLISECONDS)
            } finally {
                // The listener is removed even when the wait is interrupted.
                manager.removeUpdates(listener)
            }
            // Null when the timeout ran out before any fix came.
            return result
        } catch (e: SecurityException) {
            return null
        }
    }
}

/*
 * Lists the fine and coarse location permissions, callable as a static method from Java.
 */
package yo.host

import android.Manifest

object AppPermissions {
    @JvmStatic
    fun getLocationPermissions(): Array<String> =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
}

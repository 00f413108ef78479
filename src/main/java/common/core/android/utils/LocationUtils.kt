/*
 * Android helpers around location access. They check whether the device's location service is on,
 * open the system location-source settings, say whether a permission rationale should be shown,
 * and build an intent for this app's page in system settings. They also report the screen size in
 * pixels from the display metrics.
 */
package common.core.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.location.LocationManagerCompat

object LocationUtils {
    @JvmStatic
    fun getScreenSize(context: Context): Point {
        val metrics = context.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * @return true when the device's location service is on
     */
    @JvmStatic
    fun isLocationEnabled(activity: Activity): Boolean {
        // LocationManagerCompat answers on API levels where LocationManager has no
        // isLocationEnabled of its own.
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationManagerCompat.isLocationEnabled(manager)
    }

    @JvmStatic
    fun openLocationSettings(activity: Activity) {
        // Started from an activity, so the intent needs no new-task flag.
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * True after the user has denied the permission once without choosing not to be asked again;
     * false before the first request and after a permanent denial.
     */
    @JvmStatic
    fun shouldShowRationale(activity: Activity, permission: String): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    /**
     * The system settings of this app, where its location access is allowed.
     */
    @JvmStatic
    fun createLocationSettingsIntent(activity: Activity): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
}

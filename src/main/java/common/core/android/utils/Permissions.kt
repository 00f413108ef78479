/*
 * Tells whether the app holds a runtime permission by comparing ContextCompat's check with
 * PERMISSION_GRANTED.
 */
package common.core.android.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object Permissions {
    @JvmStatic
    fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}

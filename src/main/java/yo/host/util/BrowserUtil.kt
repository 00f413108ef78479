/*
 * Starts a VIEW intent for the URI from the given activity, and the system picks the app that
 * handles it.
 */
package yo.host.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

object BrowserUtil {
    /** Opens [uri] in the browser. */
    @JvmStatic
    fun openUrl(activity: Activity, uri: Uri) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}

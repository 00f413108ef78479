package yo.activity

import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * The fragment of the main screen, which hosts the location search.
 */
open class ActivityFragment : Fragment() {
    /** Called when a full location search screen opens over this one. */
    open fun onSearchStart() {
    }

    /** Called when the full location search screen has returned. */
    open fun onSearchEnd() {
    }

    companion object {
        const val EXTRA_EMPTY_SEARCH = "extraEmptySearch"

        /**
         * The full location search screen for [text], which returns "extraLocationId"; null when no
         * such screen is installed.
         */
        @JvmStatic
        fun createSearchIntent(activity: Activity, text: String, empty: Boolean): Intent? {
            val intent = Intent(Intent.ACTION_SEARCH).setPackage(activity.packageName)
                .putExtra(SearchManager.QUERY, text).putExtra(EXTRA_EMPTY_SEARCH, empty)
            return if (intent.resolveActivity(activity.packageManager) == null) null else intent
        }
    }
}

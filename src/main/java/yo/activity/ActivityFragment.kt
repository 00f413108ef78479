package yo.activity

import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import androidx.fragment.app.Fragment
import app.main.MainApp
import yo.activity.guide.GuideManager
import yo.activity.guide.GuideOverlay
import yo.host.ui.weather.CurrentWeatherLocationSettingsActivity
import yo.host.ui.weather.CurrentWeatherSettingsActivity

/**
 * The fragment of the main screen, which hosts the location search and the app (MainApp): it opens
 * the screens the HUD asks for (landscape organizer, weather settings) and holds the guide and the
 * app updater.
 */
open class ActivityFragment : Fragment() {
    /**
     * Set only through setApp; reading it before then throws.
     */
    lateinit var app: MainApp
        private set

    val guideManager = GuideManager()

    lateinit var guideController: GuideOverlay
        private set

    val appUpdater = AppUpdater()

    private var organizer: LandscapeOrganizer? = null

    fun setApp(value: MainApp) {
        app = value
        // The app gets this fragment before the GuideOverlay is built from it.
        value.setFragment(this)
        guideController = GuideOverlay(value)
    }

    /**
     * Built on first use and kept; needs the fragment attached, since requireContext throws
     * otherwise.
     */
    fun getLandscapeOrganizer(): LandscapeOrganizer =
        organizer ?: LandscapeOrganizer(requireContext()).also { organizer = it }

    /** The debug build's landscape entry: the organizer with every category. */
    fun openDebugLandscape() {
        getLandscapeOrganizer().open(null, null)
    }

    fun openCurrentSettings() {
        startActivityForResult(Intent(requireContext(), CurrentWeatherSettingsActivity::class.java), REQUEST_WEATHER_SETTINGS)
    }

    fun openSettings() {
        startActivityForResult(Intent(requireContext(), CurrentWeatherLocationSettingsActivity::class.java), REQUEST_WEATHER_SETTINGS)
    }

    /** Back from the weather settings (a station pick there is not saved, so any result): the shown location's weather again. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result code refreshes the weather; this request code is consumed here and not passed
        // up.
        if (requestCode == REQUEST_WEATHER_SETTINGS) app.updateWeather()
        else super.onActivityResult(requestCode, resultCode, data)
    }

    /** A tap on the landscape (TV and desktop): shows or hides the HUD. */
    fun onLandscapeTap() {
        val screen = app.view.screen
        screen.setVisible(!screen.isVisible)
    }

    /** Called when a full location search screen opens over this one. */
    open fun onSearchStart() {
    }

    /** Called when the full location search screen has returned. */
    open fun onSearchEnd() {
    }

    companion object {
        const val EXTRA_EMPTY_SEARCH = "extraEmptySearch"
        /**
         * Both settings screens use this code, so the result cannot tell which one closed.
         */
        const val REQUEST_WEATHER_SETTINGS = 2

        /**
         * The full location search screen for [text], which returns "extraLocationId"; null when no
         * such screen is installed.
         */
        @JvmStatic
        fun createSearchIntent(activity: Activity, text: String, empty: Boolean): Intent? {
            // setPackage keeps the search to this app's own activities.
            val intent = Intent(Intent.ACTION_SEARCH).setPackage(activity.packageName)
                .putExtra(SearchManager.QUERY, text).putExtra(EXTRA_EMPTY_SEARCH, empty)
            // Without a matching activity there is nothing to start, so callers get null.
            return if (intent.resolveActivity(activity.packageManager) == null) null else intent
        }
    }
}

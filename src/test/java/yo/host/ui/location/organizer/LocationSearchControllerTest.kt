/*
 * Tests the location search panel controller against a stub server. Its host is a plain
 * FragmentActivity whose content is one FrameLayout, plus a blank fragment as the controller's
 * owner. setUp wires an ActivityLauncher and a callback that records each chosen location as "id
 * home=flag". Tests then seed the location repository and settings through known, recents and
 * home, open the panel, type queries and read the list back as titles. Searches, info loads and
 * panel removal wait on the main looper's queue, so idle advances it and waitFor polls for
 * results. tearDown resets the global debug and platform flags that tests change.
 */
package yo.host.ui.location.organizer

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.speech.RecognizerIntent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration
import testing.rowAt
import testing.waitFor
import common.core.android.utils.DisplayUtils
import platform.activity.ActivityLauncher
import platform.model.server.api.config.ServerConfig
import rs.lib.mp.Debug
import stubs.StubServer
import yo.app.R
import yo.host.Host
import yo.host.config.Platform
import yo.host.config.vendor.Vendor
import yo.host.ui.location.organizer.events.ActionEvent
import yo.host.ui.location.organizer.events.PermissionRequest
import yo.host.ui.location.organizer.view.AdItem
import yo.host.ui.location.organizer.view.DragCallback
import yo.host.ui.location.organizer.view.LocationItem
import yo.host.ui.location.organizer.view.LocationSearchView
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationRepository

@RunWith(RobolectricTestRunner::class)
class LocationSearchControllerTest {
    /**
     * Started when the test instance is built, so each test has its own stub. It is a var because
     * restartStub replaces it, and tearDown stops whichever one is current.
     */
    private var stub = StubServer().start()
    private lateinit var activity: FragmentActivity
    private lateinit var container: FrameLayout
    private lateinit var controller: LocationSearchController
    private val launcher = ActivityLauncher()
    /**
     * Filled by the activity callback set in setUp.
     */
    private val selected = ArrayList<String>()
    private val host get() = Host.geti()
    private val settings get() = host.getComponent().settingsPresenter
    /**
     * The panel is the container's first child. Once the panel is closed and removed, this getter
     * fails.
     */
    private val view get() = container.getChildAt(0) as LocationSearchView
    private val items get() = view.getItems()
    /**
     * Ad slots read as "ad" and every other item as its subtitle, such as "Home: London" or
     * "Paris, France".
     */
    private val titles get() = items.map { if (it is AdItem) "ad" else (it as LocationItem).subtitle }

    private val london = "2643743"
    private val paris = "2988507"
    private val berlin = "2950159"
    private val tokyo = "1850147"
    private val newYork = "5128581"

    @Before
    fun setUp() {
        ServerConfig.serverUrl = stub.url
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Gets the id R.id.search_container, and the panel appears as this container's child.
        container = FrameLayout(activity).apply { id = R.id.search_container }
        activity.setContentView(container)
        val fragment = Fragment()
        // commitNow attaches the view-less fragment at once, before the controller is built on it.
        activity.supportFragmentManager.beginTransaction().add(fragment, "host").commitNow()
        controller = LocationSearchController(fragment)
        controller.setActivityLauncher(launcher)
        controller.setActivityCallback { id, home -> selected.add("$id home=$home") }
    }

    @After
    fun tearDown() {
        stub.stop()
        // These values are global, so they are restored for the next test.
        Debug.isTestMode = false
        Platform.current = Vendor.GOOGLE
    }

    /**
     * Each id must be known to the stub's location server, or the !! throws. The info read from it
     * is added to the repository.
     */
    private fun known(vararg ids: String) = ids.forEach { LocationRepository.add(LocationInfo().apply { readFrom(stubs.LocationServer.find(it)!!) }) }

    private fun recents(favorites: List<String>, others: List<String>) {
        // Every listed id becomes a favorite, then the others are unfavorited in reverse order.
        // The first test's expected titles show the others then sit as recents, in the order
        // given, after the favorites.
        known(*(favorites + others).toTypedArray())
        (favorites + others).forEach { settings.setFavorite(it, true) { _, _, _ -> } }
        others.reversed().forEach { settings.setFavorite(it, false) { _, _, _ -> } }
    }

    private fun home(id: String) {
        known(id)
        settings.setHomeId(id)
    }

    /**
     * Advances the main looper's clock by ms (600 by default) and runs everything due by then, so
     * delayed work started by opening or typing has run.
     */
    private fun idle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open() {
        controller.open(false)
        idle()
    }

    private fun type(text: String) {
        view.findViewById<EditText>(R.id.search_text).setText(text)
        idle()
    }

    private fun row(index: Int) = view.findViewById<RecyclerView>(R.id.search_list).rowAt(index)

    private fun restartStub() {
        // Reuses the old port, so the URL already set in ServerConfig points at the new stub.
        val port = java.net.URI(stub.url).port
        stub = StubServer(port).start()
    }

    @Test
    fun opensWithHomeFavoritesRecentsAndTheAdSlot() {
        // Expected order is home, then favorites, then recents, with the ad slot after the first
        // recent. Test mode is set before opening, and the ad is absent for HUAWEI and for
        // premium.
        home(london)
        recents(listOf(paris, tokyo), listOf(berlin, newYork, "3171457"))
        Debug.isTestMode = true
        open()
        assertEquals(listOf("Home: London", "Paris, France", "Tokyo, Japan", "Berlin, Germany", "ad",
            "New York, New York, United States", "Parma, Italy"), titles)
        assertEquals(View.VISIBLE, container.visibility)
        controller.close(true)

        Platform.current = Vendor.HUAWEI
        open()
        assertFalse(items.any { it is AdItem })
        controller.close(true)
        Platform.current = Vendor.GOOGLE

        host.getComponent().adsConfig.premium = true
        open()
        assertFalse(items.any { it is AdItem })
    }

    @Test
    fun opensWithNoHomeKnown() {
        // Paris is only selected, not made home, so the first row is a "Home ?" placeholder with
        // no location id.
        known(paris)
        settings.select(paris)
        open()
        assertEquals(listOf("Home ?", "Paris, France"), titles)
        assertNull((items[0] as LocationItem).locationId)
    }

    @Test
    fun typingFiltersRecentsThenSearchesTheServer() {
        recents(listOf(paris), listOf(berlin))
        open()
        // The minimum query length is 1 for "7" and 3 for "Pa".
        assertEquals(1, LocationSearchController.minQueryLength("7"))
        assertEquals(3, LocationSearchController.minQueryLength("Pa"))
        // Two letters, below the 3 needed for "Pa", still filter the recents to Berlin at once,
        // with no wait.
        type("be")
        assertEquals(listOf("Berlin, Germany"), titles)

        // Three letters reach the server. Suggestions arrive marked isSuggestion and carry their
        // location ids.
        type("Par")
        waitFor("suggestions") { titles == listOf("Paris, France", "Parma, Italy") }
        assertTrue((items[0] as LocationItem).isSuggestion)
        assertEquals(paris, (items[0] as LocationItem).locationId)

        type("Heath")
        waitFor("airport") { titles == listOf("Heathrow Airport, London, United Kingdom") }
        // An airport result shows the airport icon.
        assertEquals(R.drawable.ic_airport_24px, (items[0] as LocationItem).iconRes)

        type("Xyz")
        waitFor("nothing found") { view.findViewById<TextView>(R.id.search_message).text == "Nothing was found for \"Xyz\"" }

        // Clearing the query brings back the placeholder home and both recents, Paris first.
        type("")
        assertEquals(listOf("Home ?", "Paris, France", "Berlin, Germany"), titles)
    }

    @Test
    fun aFailedSearchShowsTheErrorAndRetrySearchesAgain() {
        open()
        // With the stub stopped the search fails, and the retry button shows with "Network error".
        // After restartStub, retry searches again and hides itself.
        stub.stop()
        type("Lon")
        val retry = view.findViewById<View>(R.id.search_retry)
        waitFor("error") { retry.visibility == View.VISIBLE }
        assertEquals("Network error", view.findViewById<TextView>(R.id.search_message).text)

        restartStub()
        retry.performClick()
        waitFor("suggestions") { titles == listOf("London, United Kingdom") }
        assertEquals(View.GONE, retry.visibility)
    }

    @Test
    fun selectingLoadsAnUnknownLocationThenReportsItOnClose() {
        val events = ArrayList<LocationSearchController.SelectionEvent>()
        controller.selectionEvents.add { events.add(it) }
        open()
        // The chosen suggestion is not yet in the repository, so clicking it loads its info first.
        // With the stub down that load fails: retry shows, progress is hidden and no callback
        // fires.
        type("New D")
        waitFor("suggestions") { titles == listOf("New Delhi, Delhi, India") }
        stub.stop()
        row(0).performClick()
        waitFor("info error") { view.findViewById<View>(R.id.search_retry).visibility == View.VISIBLE }
        assertEquals(View.GONE, view.findViewById<View>(R.id.search_progress).visibility)
        assertTrue(selected.isEmpty())

        restartStub()
        view.findViewById<View>(R.id.search_retry).performClick()
        // Once the info loads, the callback gets the id with home=false, the repository holds "New
        // Delhi" and exactly one selection event is sent.
        waitFor("selection") { selected.isNotEmpty() }
        assertEquals(listOf("1261481 home=false"), selected)
        assertEquals("New Delhi", LocationRepository.find("1261481")!!.name)
        assertEquals("1261481", events.single().locationId)
        // The panel is marked hidden at once, but the container empties only after the looper
        // runs.
        assertFalse(controller.isShown)
        idle()
        assertEquals(0, container.childCount)
    }

    @Test
    fun voiceResultIsSearched() {
        open()
        view.findViewById<View>(R.id.search_voice).performClick()
        // The voice button starts speech recognition for result. The first recognized string fills
        // the query and is searched, and "Burl" is ignored.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.action)
        launcher.onActivityResult(ActivityLauncher.REQUEST_CODE, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Berl", "Burl")))
        assertEquals("Berl", view.findViewById<EditText>(R.id.search_text).text.toString())
        waitFor("suggestions") { titles == listOf("Berlin, Germany") }
    }

    @Test
    fun fullSearchResultBecomesHome() {
        // Registers an activity that answers ACTION_SEARCH in the default category, so the full
        // search has something to start.
        val search = ComponentName(activity, "yo.app.SearchActivity")
        shadowOf(activity.packageManager).addActivityIfNotPresent(search)
        shadowOf(activity.packageManager).addIntentFilterForActivity(search, IntentFilter(Intent.ACTION_SEARCH).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        known(tokyo)
        open()
        val field = view.findViewById<EditText>(R.id.search_text)
        type("To")
        // At two characters, the search key only shows the minimum-length message and starts
        // nothing.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("Enter at least 3 characters", view.findViewById<TextView>(R.id.search_message).text)
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        type("Tok")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // With "Tok", the query goes out as SearchManager.QUERY. A result holding extraLocationId
        // makes that location home, and the panel stays open.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("Tok", started.intent.getStringExtra(android.app.SearchManager.QUERY))
        launcher.onActivityResult(ActivityLauncher.REQUEST_CODE, Activity.RESULT_OK, Intent().putExtra("extraLocationId", tokyo))
        assertEquals(tokyo, settings.getHomeLocationId())
        assertEquals("Home: Tokyo", titles[0])
        assertTrue(controller.isShown)
    }

    @Test
    fun favoritesToggleReorderSwipeAndMenu() {
        recents(listOf(paris), listOf(berlin, tokyo))
        open()
        // Row 2 is Berlin, the first recent. Its icon makes it a favorite, placed after Paris and
        // draggable.
        row(2).findViewById<View>(R.id.item_icon).performClick()
        assertTrue(settings.isFavorite(berlin))
        assertEquals(listOf("Home ?", "Paris, France", "Berlin, Germany", "Tokyo, Japan"), titles)
        assertTrue((items[2] as LocationItem).isDraggable)

        val list = view.findViewById<RecyclerView>(R.id.search_list)
        // dragCallback is private, so it is read by reflection.
        val drag = LocationSearchController::class.java.getDeclaredField("dragCallback").apply { isAccessible = true }
            .get(controller) as DragCallback
        row(0)
        val berlinRow = list.findViewHolderForAdapterPosition(2)!!
        val parisRow = list.findViewHolderForAdapterPosition(1)!!
        // ItemTouchHelper keeps drag directions in bits 16 to 23 of the movement flags. Masking
        // with 0xff0000 therefore gives 0 when the row at position 3, Tokyo, a plain recent,
        // cannot be dragged.
        assertEquals(0, drag.getMovementFlags(list, list.findViewHolderForAdapterPosition(3)!!) and 0xff0000)
        // Moving Berlin onto Paris's position swaps the two, both in the list and in the stored
        // recents.
        assertTrue(drag.onMove(list, berlinRow, parisRow))
        assertEquals(listOf(berlin, paris, tokyo), settings.getRecents())
        assertEquals(listOf("Home ?", "Berlin, Germany", "Paris, France", "Tokyo, Japan"), titles)

        row(0)
        // Swiping Tokyo, a plain recent, drops it from the recents. Swiping Berlin at position 1
        // only unfavorites it.
        drag.onSwiped(list.findViewHolderForAdapterPosition(3)!!, 0)
        assertEquals(listOf(berlin, paris), settings.getRecents())
        drag.onSwiped(list.findViewHolderForAdapterPosition(1)!!, 0)
        assertFalse(settings.isFavorite(berlin))

        val actions = ArrayList<ActionEvent>()
        controller.propertiesEvents.add { actions.add(it) }
        // Menu item 2 on Paris's row raises action 9, carrying Paris's id under
        // "extra_location_id".
        row(1).findViewById<View>(R.id.item_menu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(2))
        assertEquals(9, actions.single().id)
        assertEquals(paris, actions.single().args.getString("extra_location_id"))
    }

    @Test
    fun aFavoriteMadeHomeLeavesTheOldHomeAmongTheRecents() {
        home(london)
        recents(emptyList(), listOf(paris))
        open()
        // Paris is first made a favorite, then made home through menu item 3, and London stays in
        // the list as a recent.
        row(1).findViewById<View>(R.id.item_icon).performClick()
        row(1).findViewById<View>(R.id.item_menu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(3))
        assertEquals(listOf("Home: Paris", "London, United Kingdom"), titles)
    }

    /**
     * Turns location and the GPS provider on, and reports a fix only when one is given.
     */
    private fun enableLocation(at: Location?) {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLocationEnabled(true)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        if (at != null) shadowOf(manager).simulateLocation(at)
    }

    @Test
    fun homeByGeolocationWhenPermitted() {
        home(london)
        // With the permission granted and a fix at 48.9, 2.4, the home icon sets home to Paris by
        // geolocation. The stored latitude is 48.85, not the fix's 48.9. The row then ends not
        // busy, with its action hidden.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        enableLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.9; longitude = 2.4; time = 1 })
        open()
        row(0).findViewById<View>(R.id.item_icon).performClick()
        waitFor("geolocation") { titles[0] == "Home: Paris" }
        assertFalse(items[0].isBusy)
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.item_action).visibility)
        assertEquals(paris, settings.getGeoEntry()!!.id)
        assertEquals(48.85f, host.settings.locations.geoLocationInfo!!.latitude)
    }

    @Test
    fun refusedPermissionLeadsToTheAppSettings() {
        // No fix is given and no permission is granted, so the home icon emits a permission
        // request instead.
        enableLocation(null)
        val requests = ArrayList<PermissionRequest>()
        controller.permissionEvents.add { requests.add(it as PermissionRequest) }
        open()
        row(0).findViewById<View>(R.id.item_icon).performClick()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, requests.single().permissions[0])
        // Denial opens a dialog, and its positive button starts the app's details settings.
        requests.single().callback.onResult(intArrayOf(PackageManager.PERMISSION_DENIED))

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.action)
        // Home changes while the settings are open. The result with request code 20 is handled,
        // returning true, and the list shows the new home.
        known(berlin)
        settings.setHomeId(berlin)
        assertTrue(launcher.onActivityResult(20, Activity.RESULT_CANCELED, null))
        assertEquals("Home: Berlin", titles[0])
    }

    @Test
    fun favoritesShowWeatherAndLocalTimeExceptInCompactMode() {
        // This preference turns on weather in the list.
        host.getPreferences().setBoolean("show_weather_in_location_search", true)
        home(london)
        recents(listOf(newYork, paris, tokyo), emptyList())
        open()
        // Waits until New York has weather and Tokyo has stopped loading, after which Tokyo still
        // has no weather.
        waitFor("weather") { (items[1] as LocationItem).weather != null && !(items[3] as LocationItem).isLoading }
        val newYorkItem = items[1] as LocationItem
        // The weather text looks like "-3° Clear" and the time like "09:41", and the row shows the
        // same weather text.
        assertTrue(newYorkItem.weather.toString().matches(Regex("-?\\d+° \\w+")))
        assertTrue(newYorkItem.timeText!!.matches(Regex("\\d\\d:\\d\\d")))
        assertEquals(newYorkItem.weather.toString(), row(1).findViewById<TextView>(R.id.item_weather).text.toString())
        assertNull((items[3] as LocationItem).weather)
        controller.close(true)

        // Compact mode drops weather, time and icon from the items.
        controller.setCompactMode(true)
        open()
        val compact = items[1] as LocationItem
        assertNull(compact.weather)
        assertNull(compact.timeText)
        assertEquals(0, compact.iconRes)
    }

    @Test
    fun rotationResumeAndSavedStateKeepTheListAndQuery() {
        home(london)
        recents(emptyList(), listOf(berlin))
        open()
        type("Ber")
        waitFor("suggestions") { titles == listOf("Berlin, Germany") }
        // Landscape sets the panel's width to 420 dp and keeps the same query and suggestions.
        val config = Configuration(activity.resources.configuration)
        config.orientation = Configuration.ORIENTATION_LANDSCAPE
        activity.resources.configuration.updateFrom(config)
        controller.onConfigurationChanged()
        assertEquals(DisplayUtils.dpToPx(activity, 420), view.layoutParams.width)
        assertEquals("Ber", view.findViewById<EditText>(R.id.search_text).text.toString())
        assertEquals(listOf("Berlin, Germany"), titles)

        // Back in portrait, the panel is rebuilt as a new view, the query is gone and the list
        // returns to home and recents.
        config.orientation = Configuration.ORIENTATION_PORTRAIT
        activity.resources.configuration.updateFrom(config)
        val first = view
        controller.onConfigurationChanged()
        idle()
        assertTrue(controller.isShown)
        assertTrue(first !== view)
        assertEquals(listOf("Home: London", "Berlin, Germany"), titles)

        home(paris)
        // On resume, the list picks up a home changed in settings meanwhile.
        controller.onActivityResume()
        assertEquals(listOf("Home: Paris", "Berlin, Germany"), titles)

        known(tokyo)
        // Restoring a pending home search lets the search result make Tokyo home while the panel
        // stays open. The flag is saved as false afterwards, so that result consumes it.
        controller.onRestoreInstanceState(Bundle().apply { putBoolean("KEY_HOME_SEARCH_STARTED", true) })
        controller.onLocationSearchResult(true, false, Intent().putExtra("extraLocationId", tokyo))
        assertEquals(tokyo, settings.getHomeLocationId())
        assertTrue(controller.isShown)
        val saved = Bundle()
        controller.onSaveInstanceState(saved)
        assertFalse(saved.getBoolean("KEY_HOME_SEARCH_STARTED"))
    }

    @Test
    fun backClosesAndReleases() {
        val events = ArrayList<LocationSearchController.SelectionEvent>()
        controller.selectionEvents.add { events.add(it) }
        open()
        val closed = view
        // Back closes a shown panel, removes it and reports a selection with no id, and a second
        // back is not handled.
        assertTrue(controller.onBackPressed())
        assertEquals(0, container.childCount)
        assertNull(events.single().locationId)
        assertFalse(controller.onBackPressed())
        // Typing into the detached panel no longer yields suggestions.
        closed.findViewById<EditText>(R.id.search_text).setText("Par")
        idle()
        assertTrue(closed.getItems().isEmpty() || closed.getItems().none { (it as? LocationItem)?.isSuggestion == true })
        controller.release()
    }
}

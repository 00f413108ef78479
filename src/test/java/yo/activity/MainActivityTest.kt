/*
 * Drives MainActivity from a full launch under Robolectric, against a stub server whose URL is set
 * before the activity is built. The helpers turn a Control's centre into touches on the first
 * child of gl_container, read the location header's text, pick search suggestions and wait until
 * the pick is shown, and follow an intent the main activity started into a newly built activity of
 * the expected class. Many tests change the server partway through, by stopping it, delaying
 * answers, replacing forecasts or pointing ServerConfig at an unreachable port, and then check
 * which place's weather ends up on screen. stop resets the server and the static flags the tests
 * set.
 */
package yo.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.forecast.ui.ForecastStageScreen
import lib.core.display.text.TextLabel
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import platform.model.server.api.config.ServerConfig
import rs.lib.gl.ui.Control
import rs.lib.mp.display.Point
import stubs.StubServer
import testing.layOut
import testing.rowAt
import testing.signInFrom
import testing.typeAndSend
import testing.waitFor
import yo.app.R
import yo.host.ui.landscape.LandscapeOrganizerActivity
import yo.host.ui.landscape.card.LandscapeCardActivity
import yo.host.ui.location.organizer.view.LocationItem
import yo.host.ui.location.organizer.view.LocationSearchView
import yo.host.ui.weather.CurrentWeatherLocationSettingsActivity
import yo.host.ui.weather.CurrentWeatherSettingsActivity
import yo.lib.mp.model.location.LocationRepository
import yo.lib.mp.model.location.StationInfo

/** The app from its launcher, as a person uses it. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var stub: StubServer
    /**
     * Kept so that tests can apply a configuration change to the same activity, or take it down
     * before a fresh launch.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var fragment: MainFragment
    /**
     * Read through the fragment on each access, so it follows a fragment that a test replaces.
     */
    private val screen: ForecastStageScreen get() = fragment.screen
    /**
     * The app model's current location, which changes whenever a pick selects another place.
     */
    private val location get() = fragment.app.appModel.location

    @Before
    fun start() {
        stub = StubServer().start()
        ServerConfig.serverUrl = stub.url
        // setup() takes the activity through create, start and resume before the fragment is
        // looked up by its "main" tag.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        fragment = activity.supportFragmentManager.findFragmentByTag("main") as MainFragment
        idle()
    }

    @After
    fun stop() {
        stub.stop()
        lib.core.Env.isInfoFlowEnabled = false
        rs.lib.mp.Debug.enabled = false
    }

    /**
     * Idles, renders one frame through the fragment app's renderer, then idles again, so that
     * touches and posted loads reach the screen.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        fragment.app.renderer.renderFrame()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The up event is stamped 50 ms after the down. Both go to the view at index 0 of
     * gl_container, and one idle follows.
     */
    private fun tap(control: Control) {
        val p = control.localToGlobal(Point(control.width / 2, control.height / 2), Point())
        val t = SystemClock.uptimeMillis()
        val surface = (activity.findViewById<ViewGroup>(R.id.gl_container)).getChildAt(0)
        surface.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0))
        surface.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0))
        idle()
    }

    private fun shownLandscape() = screen.yoStage.landscape.info.id

    /**
     * The header button's non-empty label texts. Tests compare the first entry with the place they
     * expect.
     */
    private fun headerText() = screen.locationHeaderController.button.children.filterIsInstance<TextLabel>()
        .map { it.text }.filter { it.isNotEmpty() }

    /**
     * Takes the main activity's next started intent, for result or plain, and asserts it targets
     * type. It then builds and sets up that activity from the intent and returns both.
     */
    private fun <T : Activity> next(type: Class<T>, forResult: Boolean = false): Pair<T, Intent> {
        val intent = if (forResult) shadowOf(activity).nextStartedActivityForResult.intent else shadowOf(activity).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get() to intent
    }

    @Test
    fun startsToTheMainScreenWithItsLocationAndWeather() {
        assertTrue(screen.children.contains(screen.hud))
        assertEquals(listOf("London"), headerText())
        // The launch shows London, and once loaded, a current temperature of 7.9.
        waitFor("weather") { location.weather.current.isLoaded }
        assertEquals(7.9f, location.weather.current.temperature)
    }

    /**
     * Tapping the header puts a LocationSearchView into search_container as its first child.
     */
    private fun search(): LocationSearchView {
        tap(screen.locationHeaderController.button)
        return activity.findViewById<ViewGroup>(R.id.search_container).getChildAt(0) as LocationSearchView
    }

    /**
     * Subtitles of the suggestion rows. Rows that are not LocationItems give null, which keeps the
     * indexes aligned with row positions.
     */
    private fun LocationSearchView.titles() = getItems().map { (it as? LocationItem)?.subtitle }

    private fun LocationSearchView.row(index: Int) = findViewById<RecyclerView>(R.id.search_list).rowAt(index)

    /**
     * Types the query and moves the clock 600 ms, then waits until title is among the suggestions
     * and clicks its row. The default view opens a new search at call time, and a test may pass
     * one it already opened.
     */
    private fun pick(query: String, title: String, shown: String, view: LocationSearchView = search()) {
        view.findViewById<EditText>(R.id.search_text).setText(query)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        waitFor("suggestions") { title in view.titles() }
        view.row(view.titles().indexOf(title)).performClick()
        // Each pass moves the clock 100 ms and renders, until the header's first text is shown and
        // the search container is empty again.
        waitFor("the pick") {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            idle()
            headerText().first() == shown && activity.findViewById<ViewGroup>(R.id.search_container).childCount == 0
        }
    }

    @Test
    fun placesPickedInTurnAreShownAndBecomeRecentsWhileHomeStays() {
        // Each pick is confirmed by its station and the temperature expected for it: KNYC at -2.8,
        // then LFPO at 5.0.
        pick("New", "New York, New York, United States", "New York")
        waitFor("New York weather") { location.stationId == "KNYC" && location.weather.current.temperature == -2.8f }
        pick("Par", "Paris, France", "Paris")
        waitFor("Paris weather") { location.stationId == "LFPO" && location.weather.current.temperature == 5.0f }
        // The repository entry for id 2988507 shares its info object with the selected location,
        // and London is still stored.
        assertSame(LocationRepository.find("2988507")!!.info, location.info)
        assertEquals("London", LocationRepository.find("2643743")!!.name)
        // Recents list the newest first after home, so Paris comes before New York.
        assertEquals(listOf("Home: London", "Paris, France", "New York, New York, United States"), search().titles())
    }

    @Test
    fun aPlacePickedWithTheServerDownShowsNoWeatherOfThePlaceBefore() {
        pick("New", "New York, New York, United States", "New York")
        pick("Par", "Paris, France", "Paris")
        waitFor("Paris weather") { location.weather.current.temperature == 5.0f }
        // With the server stopped, row 2 (New York among the recents) is picked. The header turns
        // to New York with an error, nothing counts as loaded, and the temperature reads "?"
        // rather than Paris's 5.0.
        stub.stop()
        search().row(2).performClick()
        waitFor("the failed load") { headerText().first() == "New York" && location.weather.current.error != null }
        assertFalse(location.weather.current.isLoaded)
        assertEquals("?", screen.inspectorFolderController.temperatureIndicator.label.text)
    }

    @Test
    fun aPlacePickedWhileThePlaceBeforeIsStillLoadingShowsNoneOfItsWeather() {
        pick("Tok", "Tokyo, Japan", "Tokyo")
        // From here on, weather answers take 1 s, so New York's load is still running when Tokyo,
        // at row 2, is picked.
        stub.weather.delayMs = 1000
        pick("New", "New York, New York, United States", "New York")
        // New York's weather is on its way; Tokyo, picked next, fails to load
        ServerConfig.serverUrl = "http://127.0.0.1:1/"
        search().row(2).performClick()
        waitFor("Tokyo's failed load") { headerText().first() == "Tokyo" && location.weather.current.error != null }
        // Sleeps through the 1 s delay so New York's late answer has had time to arrive. Tokyo
        // must still show no weather and "?".
        Thread.sleep(1000)
        idle()
        assertFalse(location.weather.current.isLoaded)
        assertEquals("?", screen.inspectorFolderController.temperatureIndicator.label.text)
    }

    @Test
    fun aPlacePickedAgainWhileItsFirstLoadRunsShowsNoForecastOfThePlaceBetween() {
        // Answers are delayed 1 s. Paris is picked, and then home (row 0) at once, so Paris's load
        // continues while London is shown.
        stub.weather.delayMs = 1000
        pick("Par", "Paris, France", "Paris")
        val picked = System.currentTimeMillis()
        search().row(0).performClick()
        waitFor("home") { idle(); headerText().first() == "London" }
        // Paris's forecast request goes out after its current weather's answer, while London is shown
        Thread.sleep(maxOf(0, picked + 1400 - System.currentTimeMillis()))
        ServerConfig.serverUrl = "http://127.0.0.1:1/"
        // With the server now unreachable, Paris (row 1) is picked again. Its forecast has to be
        // Paris's own three days, 6.5, 4.0 and 2.5, with no other place's forecast in between.
        search().row(1).performClick()
        waitFor("Paris's first load") { headerText().first() == "Paris" && location.weather.forecast.isNotEmpty() }
        assertEquals(listOf(6.5f, 4.0f, 2.5f), location.weather.forecast.map { it.temperature })
    }

    @Test
    fun aPlaceInAnotherTimeZoneShowsItsLocalTime() {
        pick("Tok", "Tokyo, Japan", "Tokyo")
        // The time is formatted at GMT+09:00 both before and after the label is read, so the test
        // still passes if the minute turns over between the two.
        val tokyoTime = { java.text.SimpleDateFormat("HH:mm", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("GMT+09:00") }.format(java.util.Date()) }
        val before = tokyoTime()
        val shown = screen.timeIndicatorController.timeIndicator.label.text
        assertTrue(shown, shown == before || shown == tokyoTime())
    }

    @Test
    fun anotherStationInThePropertiesOfTheShownPlaceShowsOnReturn() {
        pick("Par", "Paris, France", "Paris")
        waitFor("Orly's weather") { location.weather.current.temperature == 5.0f }
        // Opens the item menu of Paris (row 1) and clicks the menu item with id 2. The settings
        // that open must then name Paris in the intent's extra_location_id and in the title.
        search().row(1).findViewById<View>(R.id.item_menu).performClick()
        val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(2))
        val (settings, intent) = settingsThenBack(CurrentWeatherLocationSettingsActivity::class.java) {
            (it as? yo.host.ui.weather.StationItem)?.itemId == "LFPB"
        }
        assertEquals("2988507", intent.getStringExtra("extra_location_id"))
        assertEquals("Current weather - Paris", settings.title.toString())
        // After station LFPB is picked and Back returns, Paris's temperature becomes 4.6.
        waitFor("Le Bourget's weather") { location.weather.current.temperature == 4.6f }
    }

    @Test
    fun homesReplacedThroughTheSearchStayAmongTheRecents() {
        for ((query, title) in listOf("Ber" to "Berlin, Germany", "Par" to "Paris, France")) {
            val view = search()
            // Presses row 0's item_action and then picks in that same view, so the place picked
            // replaces home. After the two rounds, Paris is home and Berlin and London remain
            // among the recents.
            view.row(0).findViewById<View>(R.id.item_action).performClick()
            pick(query, title, title.substringBefore(","), view)
        }
        assertEquals(listOf("Home: Paris", "Berlin, Germany", "London, United Kingdom"), search().titles())
    }

    @Test
    fun backClosesTheSearchBeforeTheAppAndRotationKeepsItOpen() {
        val view = search()
        view.findViewById<EditText>(R.id.search_text).setText("Par")
        val config = Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        // The orientation change keeps the same activity. The search view becomes 420 dp wide,
        // stays shown and keeps its typed text.
        controller.configurationChange(config)
        assertSame(activity, controller.get())
        assertEquals(common.core.android.utils.DisplayUtils.dpToPx(activity, 420), view.layoutParams.width)
        assertTrue(fragment.locationSearch.isShown)
        assertEquals("Par", view.findViewById<EditText>(R.id.search_text).text.toString())
        // The first Back clears the text and the second closes the search. Only the third Back
        // finishes the activity.
        activity.onBackPressed()
        assertEquals("", view.findViewById<EditText>(R.id.search_text).text.toString())
        activity.onBackPressed()
        assertFalse(fragment.locationSearch.isShown)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun locationPermissionRefusedThenGrantedShowsTheDialogThenHomeByPosition() {
        // The location manager is enabled and given a GPS fix near Paris before the home row's
        // icon asks for the permission.
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        shadowOf(manager).setLocationEnabled(true)
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply { latitude = 48.9; longitude = 2.4; time = 1 })
        val view = search()
        // The request is answered twice, denied and then granted. Before the second answer, the
        // permission is granted to the application so the result matches the system state.
        for (grant in intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)) {
            view.row(0).findViewById<View>(R.id.item_icon).performClick()
            val asked = shadowOf(activity).nextStartedActivityForResult.intent
            val names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, names[0])
            if (grant == PackageManager.PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(*names)
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { grant }))
            idle()
        }
        // A dialog is left showing, and once the permission is granted, home becomes Paris by
        // position.
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing)
        waitFor("home by position") { view.titles()[0] == "Home: Paris" }
    }

    @Test
    fun aStationOutOfOrderLeadsToTheWeatherSettingsWhereTheSourceChanges() {
        waitFor("weather") { location.weather.current.isLoaded }
        lib.core.Env.isInfoFlowEnabled = true
        // The station "pws:GONE" makes the update fail. Through the info flow's weather state
        // panel, the error then leads to CurrentWeatherSettingsActivity.
        location.setStation(StationInfo.create(Json.parseToJsonElement("""{"id":"pws:GONE","name":"Garden"}""").jsonObject))
        fragment.app.updateWeather()
        waitFor("the station's error") { location.weather.current.error != null }
        screen.infoFlowController.refresh()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        idle()
        tap(screen.infoFlowController.container.children.filterIsInstance<yo.lib.gl.ui.weather.WeatherStatePanel>()[0])
        val (settings, _) = next(CurrentWeatherSettingsActivity::class.java)
        val list = settings.findViewById<RecyclerView>(R.id.list)
        waitFor("providers") { list.adapter!!.itemCount > 0 }
        val adapter = list.adapter as yo.host.ui.weather.WeatherAdapter
        // Finds the provider row with type 0 and id "foreca". Clicking it and pressing Back brings
        // up a dialog, and its positive button makes "foreca" the provider for "current".
        val foreca = (0 until adapter.itemCount).first {
            (adapter.getItem(it) as? yo.host.ui.weather.ProviderItem)?.let { p -> p.type == 0 && p.itemId == "foreca" } == true
        }
        list.rowAt(foreca).performClick()
        settings.onBackPressed()
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("foreca", yo.lib.mp.model.weather.WeatherManager.getProviderId("current"))
    }

    /** The weather settings opened from the main screen, [pick] done there, Back: the main screen gets the result. */
    private fun <T : Activity> settingsThenBack(type: Class<T>, pick: (yo.host.ui.weather.AdapterItem) -> Boolean): Pair<T, Intent> {
        // The list is laid out on every wait pass so its rows get bound. row() is evaluated again
        // after the wait, so the index comes from the final list.
        val (settings, intent) = next(type, forResult = true)
        val list = settings.findViewById<RecyclerView>(R.id.list)
        val adapter = list.adapter as yo.host.ui.weather.WeatherAdapter
        val row = { (0 until adapter.itemCount).firstOrNull { pick(adapter.getItem(it)) } }
        waitFor("the row to pick") { list.layOut(); row() != null }
        list.rowAt(row()!!).performClick()
        settings.onBackPressed()
        // The settings' result code goes back to the main activity with no data intent.
        shadowOf(activity).receiveResult(intent, shadowOf(settings).resultCode, null)
        return settings to intent
    }

    @Test
    fun anotherStationPickedInTheWeatherSettingsShowsOnReturn() {
        // The more menu's weather entry opens the settings. After EGLL is picked, the temperature
        // 7.3 is expected.
        tap(screen.headerBar.secondButton)
        val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menu_weather))
        settingsThenBack(CurrentWeatherSettingsActivity::class.java) { (it as? yo.host.ui.weather.StationItem)?.itemId == "EGLL" }
        waitFor("Heathrow's weather") { location.weather.current.temperature == 7.3f }
    }

    @Test
    fun aProviderChosenForTheLocationShowsItsWeatherOnReturn() {
        waitFor("weather") { location.weather.current.isLoaded }
        // Setting EGLL first gives 7.3. After provider "metar" is chosen for the location, the
        // weather becomes 7.9 with no station id.
        location.setStation(StationInfo.create(Json.parseToJsonElement("""{"id":"EGLL","name":"London Heathrow"}""").jsonObject))
        fragment.app.updateWeather()
        waitFor("Heathrow's weather") { location.weather.current.temperature == 7.3f }
        fragment.openSettings()
        settingsThenBack(yo.host.ui.weather.CurrentWeatherLocationSettingsActivity::class.java) {
            it.type == 0 && (it as yo.host.ui.weather.ProviderItem).itemId == "metar"
        }
        waitFor("the nearest weather for metar") { location.weather.current.temperature == 7.9f && location.stationId == null }
    }

    /** London's forecast on the weather server: the [days] after today with their values; the app loads it. */
    private fun londonForecast(vararg days: Pair<Int, String>) {
        // Waiting for the first forecast means the later size check is met by the forecast set
        // here for station EGLC, and not by the initial load.
        waitFor("the first forecast") { location.weather.forecast.isNotEmpty() }
        stub.weather.setForecast("EGLC", "foreca", days.map { (day, values) -> testing.forecastDay(day, values) })
        fragment.app.updateWeather()
        waitFor("the forecast") { location.weather.forecast.size == days.size }
    }

    /** The forecast day [day] pressed: the temperature, the sky and the chance of precipitation shown. */
    private fun pressDay(day: Int): List<String> {
        // Taps the day-th Button among the panel's children, so index 0 is the first day button.
        tap(screen.forecastPanelController.forecastPanel.children.filterIsInstance<rs.lib.gl.ui.Button>()[day])
        val chance = screen.precipitationChanceController.view
        // The temperature indicator's labels in order, followed by the chance text, or "" while
        // the chance is hidden.
        return screen.inspectorFolderController.temperatureIndicator.children.filterIsInstance<TextLabel>().map { it.text } +
            (if (chance.isVisible) chance.text else "")
    }

    @Test
    fun forecastDaysPressedInTurnShowEachItsOwnForecast() {
        londonForecast(1 to """"temperature":10.2,"sky":"rain","precipitationChance":0.35""", 2 to """"temperature":6.4,"sky":"partly","precipitationChance":0.1""")
        // A value of 10.2 shows as "+10°" and a chance of 0.35 shows as "35%".
        assertEquals(listOf("+10°", "rain", "35%"), pressDay(1))
        assertEquals(listOf("+6°", "partly", "10%"), pressDay(2))
    }

    @Test
    fun aDayWithoutAForecastShowsNoWeather() {
        londonForecast(1 to """"temperature":10.2,"sky":"rain","precipitationChance":0.35""")
        // Day 2 has no entry in the forecast, so the result is "?" with an empty sky label and no
        // chance.
        assertEquals(listOf("?", "", ""), pressDay(2))
    }

    @Test
    fun theMoreButtonOpensTheMainMenu() {
        tap(screen.headerBar.secondButton)
        val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        val menu = popup.menu
        // The menu holds exactly these three titles, and its landscapes item starts
        // LandscapeOrganizerActivity.
        assertEquals(listOf("Location", "Weather settings", "Landscapes"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(menu.findItem(R.id.menu_landscapes))
        next(LandscapeOrganizerActivity::class.java)
    }

    @Test
    fun guideButtonLeadsToACardWithLikesAndComments() {
        // The server is given like counts (7 is expected on the card), one comment and an account
        // for the code used to sign in below.
        stub.landscapes.setCounts(1, 7, 0)
        stub.comments.addComment("/l/com.yowindow.village", "Bob", "lovely")
        stub.google.addAccount("code-ann", "Ann")
        tap(screen.headerBar.firstButton)
        val (organizer, _) = next(LandscapeOrganizerActivity::class.java)
        val cards = organizer.findViewById<RecyclerView>(R.id.list)
        waitFor("cards") { cards.adapter!!.itemCount > 0 }
        cards.rowAt(0).performClick()
        // The card activity is built from the organizer's for-result intent for the first card.
        val cardIntent = shadowOf(organizer).nextStartedActivityForResult.intent
        val card = Robolectric.buildActivity(LandscapeCardActivity::class.java, cardIntent).setup().get()
        waitFor("likes") { card.findViewById<TextView>(R.id.like_count).text.toString() == "7" }
        val comments = card.findViewById<RecyclerView>(R.id.comments)
        waitFor("comments") { comments.adapter!!.itemCount == 1 }

        val panel = card.findViewById<ViewGroup>(R.id.comments_header)
        // The menu stays gone until sign-in succeeds. The comment sent afterwards shows first, in
        // row 0.
        assertEquals(View.GONE, card.findViewById<View>(R.id.menu).visibility)
        signInFrom(card, panel, "code-ann")
        waitFor("sign-in") { panel.findViewById<View>(R.id.login).visibility == View.GONE }
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.menu).visibility)
        typeAndSend(panel, "my first")
        waitFor("the new comment") { comments.adapter!!.itemCount == 2 }
        assertEquals("my first", comments.rowAt(0).findViewById<TextView>(R.id.message).text.toString())
    }

    @Test
    fun aCardSelectedInTheOrganizerIsTheLandscapeShownOnReturn() {
        tap(screen.headerBar.firstButton)
        val (organizer, _) = next(LandscapeOrganizerActivity::class.java)
        val cards = organizer.findViewById<RecyclerView>(R.id.list)
        waitFor("cards") { cards.adapter!!.itemCount > 1 }
        // The organizer's first item is the landscape shown now.
        val items = androidx.lifecycle.ViewModelProviders.of(organizer).get(yo.host.ui.landscape.categoryitems.CategoryItemsViewModel::class.java).itemsState.getValue()!!
        assertEquals(shownLandscape(), items[0].landscapeId)
        cards.rowAt(1).performClick()
        val request = shadowOf(organizer).nextStartedActivityForResult
        val card = Robolectric.buildActivity(LandscapeCardActivity::class.java, request.intent).setup().get()
        card.findViewById<View>(R.id.select).performClick()
        // The card's select result is delivered back to the organizer. After Back, the main screen
        // shows the second item's landscape.
        shadowOf(organizer).receiveResult(request.intent, shadowOf(card).resultCode, shadowOf(card).resultIntent)
        organizer.onBackPressed()
        idle()
        assertEquals(items[1].landscapeId, shownLandscape())
    }

    @Test
    fun aPremiumLandscapeWhoseTrialEndedFallsBackToTheDefault() {
        // A premium landscape without a trial is first shown and then, after idle, replaced by the
        // village landscape. This happens once as the location's own landscape and once as home's
        // setting.
        yo.lib.gl.stage.landscape.LandscapeInfoCollection.put(yo.lib.gl.stage.landscape.LandscapeInfo("premium").apply { isPremium = true })
        val selected = fragment.app.appModel.locationManager.getSelectedLocation()!!
        val store = yo.host.Host.geti().settings.getPresenter().getStore()
        // the location's own landscape, then home's landscape setting
        for (choose in listOf({ selected.landscapeId = "premium" }, { selected.landscapeId = null; store.homeLandscape = "premium" })) {
            choose()
            selected.update()
            assertEquals("premium", shownLandscape())
            idle()
            assertEquals("com.yowindow.village", shownLandscape())
        }
    }

    @Test
    fun eggsOfTwoLandscapesFoundInOneSessionEachGiveTheNextHint() {
        listOf("seaside", "forest").forEach { yo.lib.gl.stage.landscape.LandscapeInfoCollection.put(yo.lib.gl.stage.landscape.LandscapeInfo(it)) }
        val hunt = screen.yoStage.model.eggHuntModel
        // Eggs are placed in village, seaside and forest. Finding each egg in turn shows the hint
        // naming the next landscape.
        hunt.setEggs(listOf("com.yowindow.village", "seaside", "forest").map { yo.lib.gl.effects.eggHunt.Egg(it) })
        hunt.isEnabled = true
        idle()
        val hint = screen.guideButtonController.guideButton.hint
        for ((egg, next) in listOf(0 to "seaside", 1 to "forest")) {
            hunt.find(hunt.eggs[egg])
            idle()
            assertEquals("Look for eggs in $next landscape", hint.text)
            assertTrue(hint.isVisible)
        }
    }

    @Test
    fun theFirstStartOfAProcessHidesEggsInTheLandscapeShown() {
        // The first activity is taken down before the relaunch.
        controller.pause().stop().destroy()
        // a new process knows no landscape before its first start
        val infos = yo.lib.gl.stage.landscape.LandscapeInfoCollection::class.java.getDeclaredField("infos").apply { isAccessible = true }
        (infos.get(yo.lib.gl.stage.landscape.LandscapeInfoCollection) as MutableMap<*, *>).clear()
        // The fields are reassigned, so screen and shownLandscape read the new activity's
        // fragment.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fragment = activity.supportFragmentManager.findFragmentByTag("main") as MainFragment
        assertTrue(screen.yoStage.model.eggHuntModel.eggs.any { it.landscapeId == shownLandscape() })
    }

    @Test
    fun withDebugOnTheMenuRunsTheCommentRequestTests() {
        // With Debug on, the three test items are clicked in turn. The guide gets a message, the
        // requests end with the activity finishing, and a toast reports the root comments request.
        rs.lib.mp.Debug.enabled = true
        tap(screen.headerBar.secondButton)
        val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        for (id in listOf(R.id.menu_test_guide, R.id.menu_test_update, R.id.menu_test_comments)) {
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
        }
        assertTrue(fragment.guideController.message != null)
        waitFor("the requests") { activity.isFinishing }
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("root comments request ok=true"))
    }
}

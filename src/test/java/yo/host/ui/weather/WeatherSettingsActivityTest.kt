/*
 * Robolectric tests for the per-location and global current-weather settings screens, run against
 * a local StubServer. setUp starts a fresh server for each test, points ServerConfig at it, makes
 * the PARIS location the home location and stores it without a station. tearDown stops the server.
 * Each test opens an activity and waits for the adapter's item list to settle, either by draining
 * the main looper or by polling with waitFor. It then clicks laid-out rows and checks checked
 * states, dialogs, provider ids saved in WeatherManager or LocationRepository, and the stored
 * JSON. ServerConfig.serverUrl and the repository entry are shared global state, so tests that
 * change them do so before opening the activity.
 */
package yo.host.ui.weather

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import platform.model.server.api.config.ServerConfig
import stubs.StubServer
import yo.app.R
import yo.host.Host
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationRepository
import yo.lib.mp.model.weather.WeatherManager
import testing.layOut
import testing.rowAt
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class WeatherSettingsActivityTest {
    private lateinit var stub: StubServer

    @Before
    fun setUp() {
        // The server has to be running before its url is copied into ServerConfig, because every
        // load the screens start goes to that address.
        stub = StubServer().start()
        ServerConfig.serverUrl = stub.url
        // The home id, the repository entry and the default intent extra in open all use PARIS, so
        // the per-location screen and the global screen find the same stored location.
        Host.geti().settings.locations.homeLocationId = PARIS
        addParis(null)
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * With a null station the JSON has no station key. Otherwise the station object text is
     * spliced in raw after a comma. For example, {"id":"LFPO","name":"Paris Orly"} becomes
     * …"longitude":"2.3522","station":{"id":"LFPO","name":"Paris Orly"}}. Tests call this again to
     * give the same id a station before opening a screen.
     */
    private fun addParis(station: String?) = LocationRepository.add(LocationInfo().apply { readFrom(Json.parseToJsonElement(
        """{"id":"$PARIS","name":"Paris","path":"FR/Paris","latitude":"48.8566","longitude":"2.3522"
           ${if (station != null) ""","station":$station""" else ""}}"""
    ).jsonObject) })

    /**
     * A null extra leaves the intent without extra_location_id, which is how the tests open the
     * global screens; setup() carries the activity through create, start and resume.
     */
    private fun <T : Activity> open(type: Class<T>, extra: String? = PARIS): ActivityController<T> {
        val intent = Intent(Host.geti(), type)
        if (extra != null) intent.putExtra("extra_location_id", extra)
        return Robolectric.buildActivity(type, intent).setup()
    }

    private val Activity.list: RecyclerView
        get() = findViewById(R.id.list)

    private val Activity.adapter: WeatherAdapter
        get() = list.adapter as WeatherAdapter

    /**
     * Each read builds a fresh snapshot from the adapter's current items, so a list captured into
     * a val does not follow later changes.
     */
    private val Activity.items: List<AdapterItem>
        get() = (0 until adapter.itemCount).map { adapter.getItem(it) }

    /**
     * Layout is needed after draining the looper so that rowAt can find views for items that were
     * just added.
     */
    private fun Activity.idle() {
        shadowOf(Looper.getMainLooper()).idle()
        list.layOut()
    }

    /**
     * The list is laid out before every check so that row lookups made after the wait see current
     * views.
     */
    private fun Activity.waitUntil(what: String, done: () -> Boolean) = waitFor(what) {
        list.layOut()
        done()
    }

    private fun Activity.stations() = items.filterIsInstance<StationItem>()

    /**
     * The item must be in the current list; otherwise indexOf gives -1 and rowAt receives an
     * invalid position.
     */
    private fun Activity.row(item: AdapterItem): View = list.rowAt(items.indexOf(item))

    /**
     * Only type 0 items are provider rows, and first throws if no row has the id; the empty id is
     * the entry checked on a fresh location.
     */
    private fun Activity.provider(id: String) = items.filterIsInstance<ProviderItem>().first { it.type == 0 && it.itemId == id }

    private fun Activity.station(id: String) = stations().first { it.itemId == id }

    /**
     * A station whose weather failed still gets a non-null action with null text, so this wait
     * also ends when loads fail; it does not end while the station list is still empty.
     */
    private fun Activity.loadAll() = waitUntil("station weather") {
        stations().isNotEmpty() && stations().all { it.action != null }
    }

    /**
     * This returns the last dialog shown in the test, even one already dismissed.
     */
    private fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun perLocationScreenSavesTheChosenProviderOnBack() {
        val controller = open(CurrentWeatherLocationSettingsActivity::class.java)
        val activity = controller.get()
        activity.idle()
        assertEquals("Current weather - Paris", activity.title)
        // Provider rows appear in this fixed order, with the empty id first.
        assertEquals(listOf("", "foreca", "foreca-nowcasting", "metar"),
            activity.items.filter { it.type == 0 }.map { (it as ProviderItem).itemId })
        assertTrue(activity.provider("").isChecked)

        // The rows act like radio buttons: clicking one unchecks the one that was checked before.
        activity.row(activity.provider("metar")).performClick()
        assertTrue(activity.provider("metar").isChecked)
        assertFalse(activity.provider("").isChecked)
        activity.onBackPressed()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("metar", LocationRepository.getInfo(PARIS).getProviderId("current"))
        // The locations preferences hold each location's JSON under its id; the !! fails the test
        // if back saved nothing.
        val saved = Host.geti().getSharedPreferences("locations", Context.MODE_PRIVATE).getString(PARIS, null)!!
        assertTrue(saved, saved.contains("\"currentProviderId\":\"metar\""))
    }

    @Test
    fun globalScreenOffersForecaForTheForecastThenSaves() {
        val activity = open(CurrentWeatherSettingsActivity::class.java, null).get()
        activity.idle()
        activity.row(activity.provider("foreca")).performClick()
        activity.onBackPressed()

        // On the global screen, back asks first; the positive button applies the chosen provider
        // to both current and forecast, and the idle lets the dialog's handler run.
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.idle()
        assertEquals("foreca", WeatherManager.getProviderId("current"))
        assertEquals("foreca", WeatherManager.getProviderId("forecast"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancellingTheForecaPromptStopsAskingAndBackSaves() {
        val activity = open(CurrentWeatherSettingsActivity::class.java, null).get()
        activity.idle()
        activity.row(activity.provider("foreca-nowcasting")).performClick()
        activity.onBackPressed()
        val prompt = latestDialog()!!
        prompt.cancel()
        activity.idle()

        activity.onBackPressed()
        // No new dialog appears on the second back: the latest dialog is still the cancelled
        // prompt, and the forecast provider stays unset.
        assertEquals(prompt, latestDialog())
        assertEquals("foreca-nowcasting", WeatherManager.getProviderId("current"))
        assertNull(WeatherManager.getProviderId("forecast"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loadsNearbyStationsEachWithItsCurrentWeather() {
        val activity = open(CurrentWeatherLocationSettingsActivity::class.java).get()
        activity.loadAll()
        // Expected station order from the stub server's data.
        assertEquals(listOf("PARIS-AE1", "pws:KPAMONTM12", "LFPB", "LFPO", "LFPG"), activity.stations().map { it.itemId })
        val header = activity.items.filterIsInstance<MessageItem>().last()
        assertEquals("Paris - Weather stations", (activity.row(header) as TextView).text.toString())
        // The last row is of type 6; addYourStationOpensTheBrowser clicks the link inside it.
        assertEquals(6, activity.items.last().type)

        val cdg = activity.row(activity.station("LFPG"))
        assertEquals("+4°C", cdg.findViewById<TextView>(R.id.temperature).text.toString())
        // The icon is compared by the resource id its drawable was created from, not by pixels.
        assertEquals(R.drawable.wi_4_rain, shadowOf(cdg.findViewById<android.widget.ImageView>(R.id.weather_icon).drawable).createdFromResId)
        assertEquals(View.GONE, cdg.findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun serverErrorShowsTheErrorRowAndRetryLoadsAgain() {
        addParis("""{"id":"LFPO","name":"Paris Orly"}""")
        val live = ServerConfig.serverUrl
        // A server that is started and then stopped leaves a url with nothing listening, so the
        // screen's requests fail and it shows the type 4 error row.
        val dead = StubServer().start()
        ServerConfig.serverUrl = dead.url
        dead.stop()
        val activity = open(CurrentWeatherLocationSettingsActivity::class.java).get()
        // The wait also requires LFPO's action, so the station that came from the location has
        // finished its own weather request too.
        activity.waitUntil("error row") { activity.items.any { it.type == 4 } && activity.station("LFPO").action != null }
        val error = activity.row(activity.items.first { it.type == 4 })
        assertEquals("Error", error.findViewById<TextView>(R.id.message).text.toString())

        // The live url has to be restored before the retry button is clicked, or the retry fails
        // again.
        ServerConfig.serverUrl = live
        error.findViewById<View>(R.id.button).performClick()
        activity.loadAll()
        assertEquals(5, activity.stations().size)
        assertTrue(activity.stations().all { it.action!!.text != null })
        assertFalse(activity.items.any { it.type == 4 })
    }

    @Test
    fun aRetryWhileStationWeatherLoadsListsTheStationsWithTheirWeather() {
        // The delay keeps station weather requests in flight while the retry below runs; the test
        // then checks the list still has five stations, with no duplicates.
        stub.weather.delayMs = 200
        val activity = open(CurrentWeatherLocationSettingsActivity::class.java).get()
        activity.waitUntil("stations") { activity.stations().size == 5 }
        activity.adapter.retryListener!!.invoke()
        activity.loadAll()
        assertEquals(5, activity.stations().size)
    }

    @Test
    fun picksAStationAfterItsChecks() {
        val activity = open(CurrentWeatherLocationSettingsActivity::class.java).get()
        activity.loadAll()
        activity.row(activity.station("LFPO")).performClick()
        activity.idle()
        assertTrue(activity.station("LFPO").isChecked)
        assertFalse(activity.provider("").isChecked)
        // Picking a station is stored on the location at once, without back.
        assertEquals("LFPO", LocationRepository.getInfo(PARIS).stationId)

        // a private station asks first
        activity.row(activity.station("pws:KPAMONTM12")).performClick()
        // A private station stays unchecked until the dialog's positive button is clicked.
        assertFalse(activity.station("pws:KPAMONTM12").isChecked)
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.idle()
        assertTrue(activity.station("pws:KPAMONTM12").isChecked)
        assertFalse(activity.station("LFPO").isChecked)

        // an Aeris station is locked without the full version
        val aeris = activity.row(activity.station("PARIS-AE1"))
        // The locked badge is visible; clicking the row opens a full-version dialog instead of
        // checking it.
        assertEquals(View.VISIBLE, aeris.findViewById<View>(R.id.locked).visibility)
        aeris.performClick()
        assertEquals("Get Full Version", shadowOf(latestDialog()).title)
        assertFalse(activity.station("PARIS-AE1").isChecked)
    }

    @Test
    fun addYourStationOpensTheBrowser() {
        val activity = open(CurrentWeatherLocationSettingsActivity::class.java).get()
        activity.loadAll()
        activity.row(activity.items.last()).findViewById<View>(R.id.link).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.pwsweather.com", intent.dataString)
    }

    @Test
    fun refreshesOnReturnAfterAUnitsChangeAndReleasesOnClose() {
        val controller = open(CurrentWeatherLocationSettingsActivity::class.java)
        val activity = controller.get()
        activity.loadAll()
        val adapter = activity.adapter
        var changes = 0
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                changes++
            }
        })
        // With the units unchanged, returning to the screen does not notify the adapter.
        controller.pause().stop().restart().start()
        assertEquals(0, changes)
        Host.geti().settings.units.isMetric = false
        controller.stop().restart().start()
        // One units change and one return give exactly one onChanged.
        assertEquals(1, changes)

        controller.pause().stop().destroy()
        val rows = activity.items
        adapter.retryListener!!.invoke()
        // The sleep gives any load started by the retry time to post its result before the looper
        // is drained; after destroy the items must not change.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(rows, activity.items)
    }

    @Test
    fun aStationWhoseWeatherFailsIsNotAskedAgain() {
        addParis("""{"id":"GONE1","name":"Closed station"}""")
        val activity = open(CurrentWeatherLocationSettingsActivity::class.java).get()
        activity.loadAll()
        val gone = activity.station("GONE1")
        // The station with failed weather keeps null text and a hidden spinner, so loadAll treats
        // it as finished.
        assertNull(gone.action!!.text)
        assertEquals(View.GONE, activity.row(gone).findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun theLocationsStationIsListedOnceAfterAProviderIsChosenAndRetry() {
        addParis("""{"id":"LFPO","name":"Paris Orly"}""")
        val activity = open(CurrentWeatherSettingsActivity::class.java, null).get()
        activity.loadAll()
        assertEquals("LFPO", activity.stations().first().itemId)
        activity.row(activity.provider("metar")).performClick()
        activity.adapter.retryListener!!.invoke()
        activity.loadAll()
        // After the retry, LFPO still comes first and appears only once: it is missing from its
        // usual place between LFPB and LFPG.
        assertEquals(listOf("LFPO", "PARIS-AE1", "pws:KPAMONTM12", "LFPB", "LFPG"), activity.stations().map { it.itemId })
    }

    companion object {
        /**
         * Used as the location id, the home id, the default intent extra and the preferences key
         * of the stored JSON.
         */
        private const val PARIS = "2988507"
    }
}

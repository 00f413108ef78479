/*
 * Drives the forecast main screen end to end under Robolectric. setUp points the server config at
 * a freshly started stub server, registers and selects a home location, stores the village
 * landscape info, builds an activity, app, fragment, GL surface and stage tree, and then starts a
 * weather load. Tests feed MotionEvents into the surface view through touch, drag and tap, or call
 * the screen's controllers directly. After each step, idle pumps the main looper, renders one
 * frame and pumps again, so that touches and posted work reach the stage before the asserts read
 * app state. tearDown stops the server and resets the static flags that the tests change.
 */
package app.forecast.ui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import app.game.GameManager
import app.landscape.touch.AppStage
import app.landscape.touch.GameSurfaceView
import app.main.MainApp
import app.main.model.AppModel
import app.main.session.GameSession
import app.main.stage.game.LandscapeGame
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import platform.model.server.api.config.ServerConfig
import rs.lib.gl.ui.Control
import rs.lib.mp.Analytics
import rs.lib.mp.display.Point
import rs.lib.mp.display.Stage
import rs.lib.mp.ui.screen.UiManager
import stubs.StubServer
import testing.waitFor
import yo.activity.MainFragment
import yo.host.Host
import yo.host.ui.landscape.LandscapeOrganizerActivity
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.LandscapeInfoCollection
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.WeatherLocation
import java.time.Duration

/** The main screen as the app puts it together, driven by touches on the GL surface view. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * A server started for each test. Its url becomes ServerConfig.serverUrl, and stopping it
     * partway through a test makes later requests fail.
     */
    private lateinit var stub: StubServer
    private lateinit var activity: AppCompatActivity
    private lateinit var app: MainApp
    private lateinit var surface: GameSurfaceView
    /**
     * The screen under test. Tests reach its controllers through it: location header, forecast
     * panel, time bar, live button and info flow.
     */
    private lateinit var screen: ForecastStageScreen
    /**
     * Has the village landscape attached in setUp, and only the game test uses it.
     */
    private lateinit var games: GameManager
    /**
     * The home location built in setUp. Tests watch its weather for loads, errors and forecasts.
     */
    private lateinit var location: WeatherLocation

    @Before
    fun setUp() {
        // The server must be running, and its URL set, before anything sends a request, because
        // the weather update at the end of setUp goes to ServerConfig.serverUrl.
        stub = StubServer().start()
        ServerConfig.serverUrl = stub.url
        // Location info is read from a JSON object that carries id, name, path, coordinates and a
        // station. The report test expects the id 2988507 in its URL, and LFPG is the station
        // whose forecast another test replaces.
        val info = LocationInfo().apply {
            readFrom(Json.parseToJsonElement(
                """{"id":"2988507","name":"Paris","path":"FR/Paris","latitude":"48.8566","longitude":"2.3522",
                   "station":{"id":"LFPG","name":"Paris Charles de Gaulle"}}"""
            ).jsonObject)
        }
        location = WeatherLocation(info)
        // The location is added under "#home" and selected before AppModel is built, so the app
        // model starts on it.
        val locations = Host.geti().settings.locations
        locations.add("#home", location)
        locations.select("#home")
        // The village info must be in the collection before the get(...)!! further down, or that
        // lookup throws.
        LandscapeInfoCollection.put(LandscapeInfo("village"))
        // The more-button test expects ClickedItems to record this same version, "2.0", once the
        // button is pressed.
        Host.geti().updateInfo.setVersion("2.0")
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        app = MainApp(activity, AppModel(locations, location))
        val fragment = MainFragment()
        // commitNow adds the fragment synchronously, so setApp runs on a fragment that is already
        // attached.
        activity.supportFragmentManager.beginTransaction().add(fragment, "main").commitNow()
        fragment.setApp(app)
        surface = GameSurfaceView(app)
        // The stage is 1080 by 1920, the coordinate space used by every touch below. The header
        // test checks the time bar against the 1080 width.
        val stage = Stage(surface.renderer, UiManager(1f))
        stage.setSize(1080f, 1920f)
        val session = GameSession(stage)
        app.setView(session)
        // The AppStage becomes the session's GL screen and is started, and its stage is added to
        // the root before the forecast screen.
        val appStage = AppStage(app)
        session.glScreen = appStage
        appStage.start()
        stage.addChild(appStage.stage)
        screen = ForecastStageScreen(app)
        // yoStage is assigned before the screen becomes the session's screen and joins the stage,
        // because tests read the landscape and the egg hunt model through it.
        screen.yoStage = appStage.stage
        session.screen = screen
        stage.addChild(screen)
        games = GameManager(app)
        games.attachLandscape(Landscape(LandscapeInfoCollection.get("village")!!))
        // Starts the first weather load for the home location. The idle that follows lets the
        // posted results arrive.
        yo.lib.mp.model.weather.WeatherManager.update(location, false)
        idle()
    }

    @After
    fun tearDown() {
        surface.dispose()
        stub.stop()
        // These flags are static and would otherwise carry over into the next test. Each one goes
        // back to false, the value the tests assume at start.
        lib.core.Env.isInfoFlowEnabled = false
        rs.lib.mp.locale.Translator.isRtl = false
        q.b.widgets.ChristmasCountdownWidget.forceVisible = false
    }

    /**
     * Pumps the looper and renders a frame before each check, so conditions that depend on
     * rendering can become true. waitFor gives up after 10 s.
     */
    private fun waitUntil(done: () -> Boolean) = waitFor { idle(); done() }

    /**
     * Collects the text of every TextLabel under this control, depth first in children order, and
     * recurses into child Controls. Other display objects add nothing.
     */
    private fun Control.texts(): List<String> = children.flatMap {
        when (it) {
            is lib.core.display.text.TextLabel -> listOf(it.text)
            is Control -> it.texts()
            else -> emptyList()
        }
    }

    /**
     * The first idle runs posted work, the frame lets the renderer process queued input and
     * animations, and the second idle runs whatever the frame posted back.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        surface.renderer.renderFrame()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Builds a single-pointer event whose down time and event time are both now, and hands it
     * straight to the surface view.
     */
    private fun touch(action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        surface.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    /** Lets the renderer's thread hand the queued touches to the stage. */
    private fun settle() = idle()

    /**
     * Sends a down, then five moves in equal steps, then an up, settling after each one. For
     * example, drag(300, 1500, 800, 1520) moves through x 400, 500, 600, 700, 800 while y goes
     * 1504 up to 1520.
     */
    private fun drag(x0: Float, y0: Float, x1: Float, y1: Float) {
        touch(MotionEvent.ACTION_DOWN, x0, y0)
        settle()
        for (i in 1..5) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5)
            settle()
        }
        touch(MotionEvent.ACTION_UP, x1, y1)
        settle()
    }

    /**
     * Converts the control's local centre to stage coordinates. Down and up go out with no settle
     * between them, then one settle follows.
     */
    private fun tap(control: Control) {
        val p = control.localToGlobal(Point(control.width / 2, control.height / 2), Point())
        touch(MotionEvent.ACTION_DOWN, p.x, p.y)
        touch(MotionEvent.ACTION_UP, p.x, p.y)
        settle()
    }

    /**
     * Read fresh on each access, so every assert sees the app's current moment.
     */
    private val moment
        get() = app.appModel.momentModel.moment

    @Test
    fun hudComesUpOverTheLandscapeWithItsControllers() {
        assertTrue(screen.children.contains(screen.hud))
        val texts = screen.locationHeaderController.button.children.filterIsInstance<lib.core.display.text.TextLabel>()
        // Once empty labels are dropped, the header button shows only the location name from
        // setUp.
        assertEquals(listOf("Paris"), texts.map { it.text }.filter { it.isNotEmpty() })
        assertTrue(screen.forecastPanelController.forecastPanel.dayCount > 0)
        assertEquals(1080f, screen.timeBarController.timeBar.width)
        assertNotNull(screen.yoStage.landscape)
        // The event box must be the screen's last child.
        assertSame(screen.eventBox, screen.children.last())
    }

    @Test
    fun draggingTheLandscapeMovesTimeAndLiveReturnsToNow() {
        assertTrue(moment.isLive)
        // A drag of 500 px across and 20 px down on the landscape moves time away from now.
        drag(300f, 1500f, 800f, 1520f)
        assertFalse(moment.isLive)
        // Lets 700 ms of posted work run before the live button's position is checked at x 16.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        val live = screen.liveButtonController.view
        assertEquals(16f, live.x)
        tap(screen.liveButtonController.button())
        assertTrue(moment.isLive)
    }

    @Test
    fun aScrollTheSystemCancelsLeavesTheNextTouchToItsSlop() {
        // Starts a horizontal scroll of 100 px per step, and then the system cancels it.
        touch(MotionEvent.ACTION_DOWN, 300f, 1500f)
        settle()
        for (i in 1..5) {
            touch(MotionEvent.ACTION_MOVE, 300f + 100 * i, 1500f)
            settle()
        }
        touch(MotionEvent.ACTION_CANCEL, 800f, 1500f)
        settle()
        // Resetting the time controller here means only the next gesture decides whether the
        // moment stays live.
        app.timeController.reset()
        // A 2 px drag has to stay inside the touch slop and leave the moment live, even though the
        // gesture before it was cancelled.
        drag(300f, 1500f, 302f, 1500f)
        assertTrue(moment.isLive)
    }

    @Test
    fun tomorrowShowsTheForecastsChanceOfPrecipitationAndLiveHidesIt() {
        // Waits for the first forecast, so the size check of 1 below is met by the replacement and
        // not by the initial load.
        waitUntil { location.weather.forecast.isNotEmpty() }
        // Replaces station LFPG's forecast with a single day, tomorrow, with a precipitation
        // chance of 0.7, which the screen is expected to show as "70%".
        stub.weather.setForecast("LFPG", "foreca", listOf(testing.forecastDay(1, """"temperature":6.5,"sky":"overcast","precipitationChance":0.7""")))
        app.updateWeather()
        waitUntil { location.weather.forecast.size == 1 }
        val chance = screen.precipitationChanceController.view
        // While live, the chance is hidden. Selecting day 1 shows it, and the live button hides it
        // again.
        assertFalse(chance.isVisible)
        screen.forecastPanelController.forecastPanel.selectDay(1)
        idle()
        assertTrue(chance.isVisible)
        assertEquals("70%", chance.text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        tap(screen.liveButtonController.button())
        assertFalse(chance.isVisible)
    }

    @Test
    fun forecastDayAndTimeBarMoveTheAppMoment() {
        screen.forecastPanelController.forecastPanel.selectDay(2)
        idle()
        assertFalse(moment.isLive)
        // Selecting a day copies the panel's moment time exactly into the app moment.
        assertEquals(screen.forecastPanelController.forecastPanel.moment.timeMs, moment.timeMs)
        val bar = screen.timeBarController.timeBar
        // This is the time bar's vertical centre in stage coordinates, so the drag below runs
        // along the bar.
        val y = bar.localToGlobal(Point(0f, bar.height / 2), Point()).y
        app.timeController.reset()
        drag(100f, y, 400f, y)
        assertFalse(moment.isLive)
        assertEquals(bar.moment.timeMs, moment.timeMs)
    }

    @Test
    fun aLongPullUpdatesTheWeatherAndAShortOneDoesNot() {
        // A 20 px pull down from y 400 logs nothing. The 300 px pull that follows logs
        // pull_update_weather and reloads, after which the current temperature 4.2 is expected.
        drag(540f, 400f, 540f, 420f)
        assertFalse(Analytics.events.any { it.contains("pull_update_weather") })
        drag(540f, 400f, 540f, 700f)
        assertTrue(Analytics.events.any { it.contains("pull_update_weather") })
        waitUntil { location.weather.current.isLoaded }
        assertEquals(4.2f, location.weather.current.temperature)
    }

    @Test
    fun guideButtonOpensTheOrganizerAndStopsBeingTinted() {
        val guide = screen.headerBar.firstButton
        // The guide button's colour is 0 before the guide has been opened and 0xffffff after. The
        // tap also starts LandscapeOrganizerActivity and records the opening in GuidePrefs.
        assertEquals(0, guide.colorTarget.color)
        tap(guide)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LandscapeOrganizerActivity::class.java.name, started.component!!.className)
        assertTrue(yo.host.data.prefs.GuidePrefs.isOpened())
        assertEquals(0xffffff, guide.colorTarget.color)
    }

    @Test
    fun aGameHidesTheHudUntilItFinishesAndIsDisposed() {
        val game = LandscapeGame()
        // Starting the game hides the HUD at once. Finishing the game and idling brings the HUD
        // back, clears currentGame and disposes the game.
        games.startGame(game)
        assertFalse(screen.hud.isVisible)
        assertSame(game, games.currentGame)
        idle()
        game.finish()
        idle()
        assertTrue(screen.hud.isVisible)
        assertNull(games.currentGame)
        assertTrue(game.isDisposed)
    }

    @Test
    fun aFailedUpdateShowsOnTheWeatherPanelAndATapOpensTheErrorDialog() {
        waitUntil { location.weather.current.isLoaded }
        // The info flow is enabled and refreshed before the server stops, so its weather state
        // panel is there when the update error arrives.
        lib.core.Env.isInfoFlowEnabled = true
        screen.infoFlowController.refresh()
        stub.stop()
        app.updateWeather()
        waitUntil { location.weather.current.error != null }
        // Lets 400 ms of posted work run before the panel's visibility and its "Update error" text
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        idle()
        val panel = screen.infoFlowController.container.children.filterIsInstance<yo.lib.gl.ui.weather.WeatherStatePanel>()[0]
        assertTrue(panel.isVisible)
        assertTrue(panel.texts().contains("Update error"))
        tap(panel)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun seasonalWidgetsJoinTheEventBoxWhenActive() {
        val box = screen.eventBox
        assertFalse(box.children.any { it is q.b.widgets.ChristmasCountdownWidget })
        // Sets forceVisible, then moves the time one hour ahead (3600000 ms). After idle, the
        // countdown widget is expected in the event box.
        q.b.widgets.ChristmasCountdownWidget.forceVisible = true
        app.timeController.setTime(System.currentTimeMillis() + 3600000)
        idle()
        assertTrue(box.children.any { it is q.b.widgets.ChristmasCountdownWidget })
        val hunt = screen.yoStage.model.eggHuntModel
        // Enabling the hunt adds an EggHuntWidget. After the first egg is found, the widget's
        // labels are expected to include "14".
        hunt.isEnabled = true
        idle()
        val widget = box.children.filterIsInstance<q.b.widgets.EggHuntWidget>()[0]
        hunt.find(hunt.eggs[0])
        idle()
        assertTrue(widget.texts().contains("14"))
    }

    @Test
    fun skyMessageIsCountedUntilItEndsAndSparksGrow() {
        var changes = 0
        // The listener counts stateChanged events. The message appearing and then running out
        // after 4.5 s make the expected 2.
        screen.stateChanged.add(rs.lib.mp.event.EventListener { changes++ })
        screen.showMessage("Hello")
        assertTrue(screen.hasMessages())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500))
        assertFalse(screen.hasMessages())
        assertEquals(2, changes)
        val spark = screen.createSparkEffect()
        screen.addChild(spark)
        // A started spark effect holds one child.
        spark.start()
        assertEquals(1, spark.children.size)
        screen.setHudVisible(true)
        // With the HUD visible, the first DarkGlass child sits right after the HUD.
        assertEquals(screen.children.indexOf(screen.hud) + 1, screen.children.indexOf(screen.children.first { it is rs.lib.pixi.DarkGlass }))
    }

    @Test
    fun thePurchasePathOpensTheStoreSiteAndNothingIsPaid() {
        // The unlimited purchase starts a view of stub.url plus "store/", and premium stays off.
        // The uninstall-free dialog leaves no dialog showing.
        yo.host.store.StoreLauncher.startUnlimited(activity, true)
        assertEquals(stub.url + "store/", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(yo.host.settings.helper.PremiumStatus.isPremium())
        yo.host.store.StoreLauncher.showUninstallFreeDialog(activity)
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog())
    }

    @Test
    fun theSwipePanelOpensByDragAndRemembersIt() {
        assertFalse(screen.hud.isOpen)
        // A 100 px drag down from near the top edge opens the HUD at y 0, and GuidePrefs records
        // that the panel is open.
        drag(540f, 30f, 540f, 130f)
        assertTrue(screen.hud.isOpen)
        assertEquals(0f, screen.hud.y)
        assertTrue(yo.host.data.prefs.GuidePrefs.isPanelOpen())
    }

    @Test
    fun theReportButtonShowsForHomeAndOpensTheReport() {
        val button = screen.reportWeatherButton
        assertTrue(button.isVisible)
        tap(button)
        val started = shadowOf(activity).nextStartedActivity
        // The report URL carries the home location id from setUp.
        assertEquals(stub.url + "report/?location=2988507", started.dataString)
    }

    @Test
    fun aPremiumTrialCountsDownOncePerDayAndParallaxFollowsItsOption() {
        // The trial starts at counter 2 with a timestamp two days old, and setting the landscape
        // counts it down to 1.
        val info = LandscapeInfo("premium").apply {
            isPremium = true
            trialDaysCounter = 2
            trialTimestamp = System.currentTimeMillis() - 2 * 86400000L
        }
        LandscapeInfoCollection.put(info)
        screen.yoStage.setLandscape(Landscape(info))
        idle()
        assertEquals(1, info.trialDaysCounter)
        val guide = (app.fragment as MainFragment).guideManager
        assertTrue(guide.currentStep is yo.activity.guide.LandscapeGuideStep)
        location.landscapeId = "premium"
        // The timestamp is aged again, and the stage switches to village and back so the premium
        // landscape is set once more. That drops the counter to 0.
        info.trialTimestamp = System.currentTimeMillis() - 2 * 86400000L
        screen.yoStage.setLandscape(Landscape(LandscapeInfoCollection.get("village")!!))
        screen.yoStage.setLandscape(Landscape(info))
        idle()
        assertEquals(0, info.trialDaysCounter)
        // With the counter at 0 and the timestamp reset to 0, the location falls back to the
        // village landscape id.
        screen.yoStage.setLandscape(Landscape(info.also { it.trialTimestamp = 0 }))
        idle()
        assertEquals("com.yowindow.village", location.landscapeId)
        assertTrue(screen.yoStage.isParallaxEnabled)
        // The option is written and applied before idle, so the stage turns parallax off.
        yo.host.settings.helper.ParallaxHelper.setParallaxEnabled(false)
        yo.lib.model.repository.Options.getWrite().apply()
        idle()
        assertFalse(screen.yoStage.isParallaxEnabled)
    }

    @Test
    fun aPendingUpdateMakesTheMoreButtonHintUntilPressed() {
        val more = screen.headerBar.secondButton
        // The more button animates while the "2.0" update from setUp has not been clicked. Tapping
        // it stops the animation and records the click.
        assertTrue(more.defaultSkin.isAnimating)
        tap(more)
        assertFalse(more.defaultSkin.isAnimating)
        assertTrue(yo.host.config.remote.ClickedItems.isClicked("2.0"))
    }

    @Test
    fun theHeaderBarLaysOutBothWaysAndTurnsInteractiveOff() {
        val bar = screen.headerBar
        // Left to right, the second button ends at the bar's right edge.
        assertEquals(bar.width, bar.secondButton.x + bar.secondButton.width)
        // In right-to-left layout after invalidate, the second button starts at 0 and the first
        // follows it, while the location header button ends at the bar's width.
        rs.lib.mp.locale.Translator.isRtl = true
        bar.invalidate()
        idle()
        assertEquals(0f, bar.secondButton.x)
        assertEquals(bar.secondButton.width, bar.firstButton.x)
        assertEquals(bar.width, screen.locationHeaderController.button.x + screen.locationHeaderController.button.width)
        bar.setInteractive(false)
        assertFalse(bar.firstButton.isInteractive || bar.secondButton.isInteractive)
    }

    /**
     * Builds a multi-finger event from x,y pairs, with pointer ids 0 to n-1 in order. For example,
     * four floats give two pointers. An odd trailing value is dropped by xy.size / 2.
     */
    private fun fingers(action: Int, vararg xy: Float): MotionEvent {
        val n = xy.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
        val t = SystemClock.uptimeMillis()
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    @Test
    fun aPinchShowsRestoreViewWhichRestoresAndSavesTheDefaultView() {
        val undo = screen.restoreLandscapeViewButtonController
        assertFalse(undo.isLandscapeVisible)
        surface.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 400f, 1000f))
        // The pointer index 1 shifted into the action adds the second finger at x 600.
        surface.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400f, 1000f, 600f, 1000f))
        for (i in 1..6) {
            // Each step spreads the fingers by 30 px apiece. After 6 steps they stand at 220 and
            // 780, a span of 560 px where it was 200.
            surface.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 400f - 30 * i, 1000f, 600f + 30 * i, 1000f))
            settle()
        }
        surface.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 220f, 1000f, 780f, 1000f))
        surface.onTouchEvent(fingers(MotionEvent.ACTION_UP, 220f, 1000f))
        settle()
        val view = screen.yoStage.landscape.view
        // The pinch zooms in, shows the restore button and saves a transform in orientation info
        // 2. Tapping restore puts the zoom back to 1 and clears that transform.
        assertTrue(view.zoom > 1)
        assertTrue(undo.isLandscapeVisible)
        assertNotNull(screen.yoStage.landscape.info.getOrientationInfo(2).transform)
        // Lets 600 ms of posted work run before the restore button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        tap(undo.button())
        assertEquals(1f, view.zoom)
        assertNull(screen.yoStage.landscape.info.getOrientationInfo(2).transform)
    }
}

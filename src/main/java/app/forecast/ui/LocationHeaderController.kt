/*
 * Drives the location button in the forecast header: it shows the selected location's name, an
 * optional region subtitle and a geo arrow, and it turns touches on the button into an action
 * signal. Touch events pass through handleMotion to the press, move and release handlers, and a
 * release that still hits the button dispatches actionEvent. Changes to the location manager, the
 * UI colors and the host config each lead back to refreshState or refreshColor. The config
 * listener is added and removed through the main thread, and deferred work checks the disposed
 * flag. Once the button is no longer needed, dispose must be called to detach every listener.
 */
package app.forecast.ui

import android.view.MotionEvent
import lib.core.Device
import common.core.Log
import rs.lib.mp.event.Signal
import rs.lib.gl.ui.AlphaSkin
import rs.lib.mp.Analytics
import rs.lib.mp.Task
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.thread.ThreadController
import lib.core.Threads
import rs.lib.pixi.RsMotionEvent
import lib.core.display.Sprite
import rs.lib.util.StringUtil
import app.main.MainApp
import app.common.assets.Assets
import yo.host.Host
import yo.lib.mp.model.location.WeatherLocation

class LocationHeaderController(
    private val app: MainApp,
    private val header: TransparentButtonBar
) {
    val button: LocationButton
    /**
     * Dispatched with a null payload each time a tap is completed on the button.
     */
    @JvmField
    val actionEvent = Signal<Any?>()

    /**
     * Written only inside the task that refreshRegion posts to threadController, and read by
     * refreshState.
     */
    private var showRegionInHeader = false

    private val threadController: ThreadController = (header.threadController)
    private var searchIcon: Sprite? = null
    private val arrow: Sprite
    /**
     * True between enterInitialSearch and exitInitialSearch, while the skin's highlight is
     * running.
     */
    private var highlighted = false
    /**
     * Checked by deferred main-thread and threadController work, so nothing is refreshed after
     * dispose.
     */
    private var disposed = false

    private val motionListener = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            handleMotion(event as RsMotionEvent)
        }
    }

    private val colorListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            refreshColor()
        }
    }

    private val regionListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            refreshRegion()
        }
    }

    private val stateListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            refreshState()
        }
    }

    init {
        val app = this.app
        val appStage = app.view.getStage()
        val ui = appStage.getUiManager()
        val scale = ui.getDpScale()
        val theUiAtlas = Assets.getInstance().uiAtlas

        button = LocationButton(header)
        button.name = "location-button"
        button.setInteractive(true)
        button.supportsRtl = true
        // Leaves room at the start of the button, for example with a dp scale of 2 this is 104 px
        // on tablets and 72 px otherwise.
        button.paddingLeft = if (Device.isTablet) (52 * scale).toInt() else (36 * scale).toInt()

        val arrowSprite = Sprite(theUiAtlas.getImage("geo-location-arrow"))
        arrow = arrowSprite
        button.arrow = arrowSprite
        button.addChild(arrowSprite)
        button.setText("?")
        // Only mode 1 adds a search icon, so searchIcon stays null in every other mode and
        // refreshColor skips it.
        if (app.getMode() == 1) {
            val searchSprite = Sprite(theUiAtlas.getImage("search"))
            this.searchIcon = searchSprite
            button.addChild(searchSprite)
            button.searchIcon = searchSprite
        }
        button.onMotion.add(motionListener)
        ui.getOnChange().add(colorListener)
        // The config listener is added on the main thread. dispose removes it the same way, so the
        // add and the remove run in that order.
        Threads.get().main.runLater {
            val model = Host.geti().model
            model.getConfigModel().onChange.add(regionListener)
        }
        val model = app.model
        val loc = model.getLocationManager()
        loc.onChange.add(stateListener)
        // Deferred first read of the region flag, so the header does not show the placeholder "?"
        // longer than needed.
        Threads.get().main.runLater {
            if (disposed) return@runLater
            refreshRegion()
        }
    }

    /**
     * On button action
     */
    private fun performAction() {
        // Ends the initial-search highlight before listeners run, so they see the button in its
        // normal state.
        if (highlighted) {
            exitInitialSearch()
        }
        actionEvent.dispatch(null)
    }

    fun dispose() {
        disposed = true
        button.onMotion.remove(motionListener)
        val app = this.app
        val appStage = app.view.getStage()
        val ui = appStage.getUiManager()
        ui.getOnChange().remove(colorListener)
        Threads.get().main.runLater {
            val model = Host.geti().model
            model.getConfigModel().onChange.remove(regionListener)
        }
        val model = app.model
        val loc = model.getLocationManager()
        loc.onChange.remove(stateListener)
    }

    fun enterInitialSearch() {
        Analytics.logEvent("enter_initial_search")
        highlighted = true
        (button.getDefaultSkin() as AlphaSkin).startHighlight()
        refreshState()
    }

    private fun exitInitialSearch() {
        Analytics.logEvent("exit_initial_search")
        // This guard stops a second exit from toggling the skin again.
        if (!highlighted) {
            Log.severe("Not in highlight state")
            return
        }
        highlighted = false
        (button.getDefaultSkin() as AlphaSkin).stopHighlight()
        refreshState()
    }

    private fun refreshRegion() {
        if (disposed) return
        val host = Host.geti()
        // The flag is read on the calling thread, and only the resulting value is carried into the
        // task on the header's thread.
        val showRegion = host.getConfig().getBoolean("show_region_in_header")
        threadController.post(object : Task() {
            override fun run() {
                // The controller may have been disposed between posting and running, so the check
                // is repeated here.
                if (disposed) return
                showRegionInHeader = showRegion
                refreshState()
            }
        })
    }

    private fun pressDown() {
        button.setPressed(true)
    }

    fun handleMotion(motion: RsMotionEvent) {
        // Touches are ignored while the button is not interactive. Down presses, move re-tests the
        // hit, and up may fire the action.
        if (!button.isInteractive()) return
        if (motion.isDown()) {
            pressDown()
            return
        }
        if (motion.isMove()) {
            updatePressed()
            return
        }
        if (motion.isUp()) {
            release(motion)
        }
    }

    private fun release(motionEvent: RsMotionEvent) {
        button.setPressed(false)
        // A finger lifted outside the button only clears the pressed state.
        if (!button.isHit()) return
        // A cancel ends the gesture without a tap, so no action is performed.
        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) return
        performAction()
    }

    private fun updatePressed() {
        // Sliding off the button un-presses it, and sliding back on presses it again.
        button.setPressed(button.isHit())
    }

    private fun isExcludedProvider(location: WeatherLocation): Boolean {
        // A provider of exactly "PPLX" or one starting with "ADM" is excluded. For example, "ADM1"
        // gives true but "XADM" gives false, and a null id gives false.
        val providerId = location.getInfo().getProviderId("current")
        if (providerId != null) {
            if (StringUtil.equal(providerId, "PPLX")) {
                return true
            }
            if (providerId.indexOf("ADM") == 0) {
                return true
            }
        }
        return false
    }

    private fun refreshState() {
        val app = this.app
        val model = app.model
        val loc = model.getLocationManager()
        var locationText: String? = null
        // Requires a selected location and throws if the location manager has none.
        val weatherLocation = checkNotNull(loc.getSelectedLocation())
        // For a geo-location the region is shown only when enabled, and never for excluded providers
        var hideRegion = false
        // Worked cases: a manual location always keeps its region. A geo-location hides it when
        // the config flag is off, or when its info is verified and the provider is excluded.
        if (loc.isGeoLocation()) {
            hideRegion = !showRegionInHeader
            if (weatherLocation.getInfo().isVerified()) {
                hideRegion = hideRegion || isExcludedProvider(weatherLocation)
            }
        }
        var displayName = weatherLocation.getName()
        var regionName = weatherLocation.getRegionName()
        if (hideRegion) regionName = null
        // While a search is needed, the title becomes the translated prompt and the subtitle stays
        // null.
        if (loc.isSearchNeeded()) {
            displayName = rs.lib.mp.locale.Translator.translate("Tap to search for a location")
        } else {
            // Leaving the highlight calls refreshState again. The flag is cleared first, so the
            // nested call does not come back here.
            if (highlighted) {
                exitInitialSearch()
            }
            locationText = regionName
        }
        arrow.isVisible = loc.isGeoLocation()
        button.setTitle(displayName)
        button.setSubtitle(locationText)
        refreshColor()
        button.invalidate()
        header.invalidate()
    }

    private fun refreshColor() {
        val stage = button.getStage()
        // The button is not yet attached to a stage, so there are no UI colors to read and nothing
        // is changed.
        if (stage != null) {
            val ui = stage.getUiManager()
            button.updateColor()
            val color = ui.getColor("color")
            var alpha = ui.getAlpha("alpha")
            arrow.setColor(color)
            // The arrow is drawn dimmer than the text, for example a UI alpha of 1 gives the arrow
            // 0.7.
            arrow.setAlpha(alpha * 0.7f)
            searchIcon?.run {
                val icon = this
                icon.setColor(color)
                icon.setAlpha(alpha)
            }
        }
    }
}

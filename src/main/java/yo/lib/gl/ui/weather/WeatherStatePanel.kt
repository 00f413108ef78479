/*
 * Shows a fading status panel for the weather of a moment model: a message while a weather load
 * runs, a result for a short time after it ends, errors, missing weather, and expired data. When
 * added to the stage it subscribes to model changes, weather task launches, connectivity changes
 * and its own touch events, and it unsubscribes when removed. Most of these events lead to
 * update(), which picks one label message by priority, shows or hides the reload, change and
 * details buttons, and sets a target alpha. A one-tick notification timer, restarted whenever a
 * task finishes, limits how long results and errors stay up, and taps on the panel dispatch
 * onAction or onErrorAction.
 */
package yo.lib.gl.ui.weather

import android.text.TextUtils
import common.core.Log as Logger
import lib.core.display.Sprite
import rs.lib.pixi.RsMotionEvent
import app.common.assets.Assets
import app.lib.model.weather.data.WeatherLoadTask
import app.lib.model.weather.data.WeatherText
import rs.lib.gl.ui.Button
import rs.lib.gl.ui.LayoutContainer
import rs.lib.gl.ui.Panel
import rs.lib.gl.ui.Pressable
import rs.lib.gl.ui.layout.HorizontalLayout
import rs.lib.gl.ui.layout.RootLayout
import rs.lib.mp.Debug
import rs.lib.mp.RsError
import lib.core.Threads
import rs.lib.mp.display.Stage
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.Listener
import rs.lib.mp.event.Signal
import rs.lib.mp.locale.Translator as Localizer
import rs.lib.mp.network.connection.ConnectionMonitor
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskWrapper
import rs.lib.mp.time.Timer
import yo.lib.model.location.moment.MomentModel
import yo.lib.model.location.moment.MomentModelDelta
import yo.lib.mp.model.location.StationInfo

/**
 * The content is a LayoutContainer built on the companion's root layout; the child buttons are
 * only created later in doInit, so the lateinit button fields must not be touched before then.
 */
class WeatherStatePanel(internal val myMomentModel: MomentModel) : Panel(LayoutContainer(createRootLayout())) {

    /**
     * Visible only when a personal station is out of order and an error or expiry message is
     * showing; its visibility decides which signal a tap on the panel dispatches.
     */
    private lateinit var changeButton: Button
    /**
     * Holds the error seen by the last update() and is read by onTouchEnd and getCurrentError.
     */
    private var currentError: RsError? = null
    /**
     * Set when a task launches and cleared on finish or stage removal, so its finish and progress
     * listeners can be detached later.
     */
    internal var currentWeatherTask: Task? = null
    private lateinit var detailsButton: Button
    private lateinit var horizontalContainer: LayoutContainer
    /**
     * Seeded from ConnectionMonitor in doStageAdded and then kept current by onConnectionChange.
     */
    private var isConnected: Boolean = false
    private var isEditable: Boolean = false
    private var isInternetLockEnabled: Boolean = false
    private var isWeatherTaskRunning: Boolean = false
    private lateinit var labelButton: Button
    private lateinit var pencilIcon: Sprite
    private lateinit var reloadButton: Button
    private lateinit var smallPencilIcon: Sprite
    /**
     * Chooses the notification delay when the current task finishes.
     */
    internal var wasManualUpdate: Boolean = false
    var onAction: Signal<String> = Signal()
    var onErrorAction: Signal<Any?> = Signal()
    var showWeatherErrorFeedback = true
    /**
     * While this timer runs, update() may show an error or the formatted weather; once it stops,
     * an idle panel fades out.
     */
    private var notificationTimer = Timer(NOTIFICATION_DELAY, 1)
    /**
     * The monitor listener is registered on the main thread, but the handler posts back to this
     * panel's thread controller because update() checks that thread. Only a value equal to true
     * counts as connected, so null or any other value means offline.
     */
    internal val onConnectionChange: Listener<Any> = object : Listener<Any> {
        override fun onEvent(value: Any?) {
            threadController.post {
                if (!isDisposed) {
                    isConnected = value == true
                    update()
                }
            }
        }
    }
    /**
     * A click on the reload button is forwarded as onErrorAction with a null payload, the same
     * signal a tap on an erroring panel sends.
     */
    private val onReloadAction: Listener<Event> = object : Listener<Event> {
        override fun onEvent(value: Event?) {
            onErrorAction.dispatch(null)
        }
    }
    /**
     * Only full or weather-related model changes re-render the panel.
     */
    private val onMomentModelChange: Listener<Event> = object : Listener<Event> {
        override fun onEvent(value: Event?) {
            val delta = (value as DeltaEvent).delta as MomentModelDelta
            if (delta.all || delta.weather) {
                update()
            }
        }
    }
    /**
     * The event's delta carries the launched task; manual detection runs before update() so the
     * finish handler can later pick the right delay.
     */
    private val onWeatherTaskLaunch: Listener<Event> = object : Listener<Event> {
        override fun onEvent(value: Event?) {
            val task = (value as DeltaEvent).delta as Task
            currentWeatherTask = task
            wasManualUpdate = hasManualTask(task)
            isWeatherTaskRunning = true
            task.onFinishSignal.add(onWeatherTaskFinish)
            task.onProgressSignal.add(onWeatherTaskProgress)
            update()
        }
    }
    /**
     * Detaches from the stored task rather than the event source, then marks the load as done even
     * if the panel is disposed.
     */
    internal val onWeatherTaskFinish: Listener<Event> = object : Listener<Event> {
        override fun onEvent(value: Event?) {
            val task = currentWeatherTask
            if (task != null) {
                task.onFinishSignal.remove(this)
                task.onProgressSignal.remove(onWeatherTaskProgress)
                currentWeatherTask = null
            }
            isWeatherTaskRunning = false
            if (isDisposed) {
                return
            }
            // The result stays on screen longer after an update the user asked for
            notificationTimer.getOnTick().remove(tickNotification)
            notificationTimer.stop()
            notificationTimer = Timer(if (wasManualUpdate) MANUAL_UPDATE_NOTIFICATION_DELAY else NOTIFICATION_DELAY, 1)
            notificationTimer.getOnTick().add(tickNotification)
            notificationTimer.start()
            update()
        }
    }
    internal val onWeatherTaskProgress: Listener<Event> = object : Listener<Event> {
        override fun onEvent(value: Event?) {
            // Progress is not shown in the panel
        }
    }
    /**
     * Re-renders on the timer tick so branches in update() that depend on
     * notificationTimer.isRunning() can change.
     */
    private val tickNotification: Listener<Event> = object : Listener<Event> {
        override fun onEvent(value: Event?) {
            update()
        }
    }
    /**
     * Every motion event is marked handled, then routed by phase to the begin, move or end
     * handler.
     */
    private val handleMotion: Listener<Event> = object : Listener<Event> {
        override fun onEvent(value: Event?) {
            val e = value as RsMotionEvent
            e.handled = true
            if (e.isTouchBegan()) {
                onTouchBegan(e)
            } else if (e.isTouchMove()) {
                onTouchMove()
            } else if (e.isTouchEnd()) {
                onTouchEnd(e)
            }
        }
    }

    /**
     * The panel starts hidden and fully transparent; update() raises the target alpha when there
     * is something to show.
     */
    init {
        name = "weatherStatePanel"
        setVisible(false)
        setAlpha(0.0f)
    }

    // True when any weather load task in the tree was started by the user
    internal fun hasManualTask(task: Task): Boolean {
        // Scans the children recursively: a TaskWrapper is unwrapped first and throws if its
        // target is null, a nested Task is searched the same way, and any other child is cast to
        // WeatherLoadTask and its request's isManual flag is tested. A task with no children
        // returns false, and the loop goes on after a match but the result stays true.
        var result = false
        for (child in task.children) {
            var item = child
            if (item is TaskWrapper) {
                item = item.getTarget() ?: throw NullPointerException("task.target is null")
            }
            if (item is Task) {
                if (!hasManualTask(item)) {
                    continue
                }
            } else {
                if (!(item as WeatherLoadTask).getRequest().isManual) {
                    continue
                }
            }
            result = true
        }
        return result
    }

    private fun onTouchBegan(e: RsMotionEvent) {
        Logger.log("WeatherStatePanel.onTouchBegan(), e.consumed=" + e.isConsumed)
        // A press starts only if no other handler has consumed the touch.
        if (!e.isConsumed) {
            setPressed(true)
        }
    }

    private fun onTouchEnd(e: RsMotionEvent) {
        Logger.log("WeatherStatePanel.onTouchEnd()")
        // Acts only when the press began here, the pointer still hits the panel and nothing
        // consumed the event: the change button sends ACTION_CURRENT_SETTINGS, otherwise a stored
        // error sends onErrorAction. The press is always released afterwards.
        if (myIsPressed && this.isHit() && !e.isConsumed) {
            if (this.changeButton.isVisible()) {
                onAction.dispatch(ACTION_CURRENT_SETTINGS)
            } else if (this.currentError != null) {
                onErrorAction.dispatch(null)
            }
        }
        setPressed(false)
    }

    private fun onTouchMove() {
        reflectPress()
    }

    private fun reflectPress() {
        // The pressed look holds only while the pointer is still over the panel; update() then
        // runs so a debug press can keep an idle panel visible.
        val value = myIsPressed && isHit()
        val last = this.skin
        if (last is Pressable) {
            last.setPressed(value)
        }
        update()
    }

    fun cancelPress() {
        setPressed(false)
    }

    /**
     * Stopping the timer first stops ticks from calling update() after disposal.
     */
    override fun doDispose() {
        this.notificationTimer.stop()
        super.doDispose()
    }

    /**
     * Builds the label and reload buttons inside the horizontal container and adds the change and
     * details buttons directly to the content. The label, change and details buttons are made
     * non-interactive, so taps on them reach the panel's own motion handler, while reload keeps
     * its click listener.
     */
    override fun doInit() {
        // The stage and its UI manager must already exist when init runs.
        val stage: Stage = this.stage ?: throw NullPointerException("stage is null")
        val theme = stage.getUiManager() ?: throw NullPointerException("stage is null")
        val themeImpl = theme.getTheme()
        // Two pencil sprites are made: the full-size one goes on the change button, the 0.8-scale
        // one on the details button when the panel is editable.
        this.pencilIcon = Assets.getInstance().uiAtlas.createSprite("pencil")
        this.pencilIcon.setScaleX(1.0f)
        this.pencilIcon.setScaleY(1.0f)
        this.smallPencilIcon = Assets.getInstance().uiAtlas.createSprite("pencil")
        this.smallPencilIcon.setScaleX(0.8f)
        this.smallPencilIcon.setScaleY(0.8f)
        val layout = HorizontalLayout()
        layout.setVerticalAlign(2)
        this.horizontalContainer = LayoutContainer(layout)
        this.horizontalContainer.setAutoSize(true)
        this.content.addChild(this.horizontalContainer)
        val label = Button()
        label.isFlat = true
        label.name = "yo-transparent-button"
        label.setPressedEffect("alpha")
        label.setHoverEffect("color")
        label.init()
        label.requireLabel().setText("")
        label.setInteractive(false)
        this.labelButton = label
        this.horizontalContainer.addChild(this.labelButton)
        label.validate()
        val reload = Button()
        this.reloadButton = reload
        this.reloadButton.isFlat = true
        reload.setPressedEffect("alpha")
        reload.setHoverEffect("color")
        reload.name = "yo-transparent-button"
        reload.onClick.add(this.onReloadAction)
        val e = theme.getScale()
        reload.setIcon(Assets.getInstance().uiAtlas.createSprite("reload"))
        val f = e * 0.0f
        reload.setPivotX(f)
        reload.setPivotY(f)
        // The minimum touch area scales with the theme; a scale of 2 gives 88 by 88.
        reload.minTouchHeight = 44.0f * e
        reload.minTouchWidth = 44.0f * e
        this.horizontalContainer.addChild(reload)
        val change = Button()
        this.changeButton = change
        this.changeButton.isFlat = true
        change.name = "yo-transparent-button"
        change.setPressedEffect("alpha")
        change.setHoverEffect("color")
        change.init()
        change.setMinWidth(0.0f)
        change.setMinHeight(0.0f)
        change.requireLabel().setText(Localizer.translate("Change"))
        change.setIcon(this.pencilIcon)
        change.setIconAlign(Button.ICON_ALIGN_END)
        change.setInteractive(false)
        change.validate()
        this.content.addChild(change)
        change.setVisible(false)
        val details = Button()
        this.detailsButton = details
        details.name = "yo-transparent-button"
        this.detailsButton.isFlat = true
        details.setPressedEffect("alpha")
        details.setHoverEffect("color")
        details.init()
        details.setMinWidth(0.0f)
        details.setMinHeight(0.0f)
        details.requireLabel().setFontStyle(themeImpl.getSmallFontStyle())
        // Caps the details text width at 300 times the theme scale, so scale 1.5 allows 450.
        details.requireLabel().setMaxWidth(e * 300.0f)
        details.setInteractive(false)
        details.setIconAlign(Button.ICON_ALIGN_START)
        this.detailsButton.setVisible(false)
        details.validate()
        this.content.addChild(this.detailsButton)
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // Subscriptions are added here and removed in doStageRemoved, so they exist only while the
        // panel is on stage.
        this.threadController.check()
        val stage: Stage = this.stage ?: throw NullPointerException("stage is null")
        val theme = stage.getUiManager() ?: throw NullPointerException("stage is null")
        val scale = theme.getScale()
        val layout = this.horizontalContainer.getLayout()
        (layout as HorizontalLayout).setGap(10.0f * scale)
        this.notificationTimer.getOnTick().add(this.tickNotification)
        this.onMotion.add(this.handleMotion)
        // Connectivity is read before the first update() so the panel does not show "No
        // connection" by mistake.
        this.isConnected = ConnectionMonitor.isConnected()
        this.myMomentModel.onChange.add(this.onMomentModelChange)
        this.myMomentModel.location.weather.getOnTaskLaunch().add(this.onWeatherTaskLaunch)
        // The connection listener is added on the main thread, so removal in doStageRemoved is
        // posted there too.
        Threads.get().main.post {
            ConnectionMonitor.getOnChange().add(this@WeatherStatePanel.onConnectionChange)
        }
        update()
    }

    override fun doStageRemoved() {
        // Detaching from the running task happens inside the same main-thread post, and the stored
        // task is cleared there as well.
        Threads.get().main.post {
            ConnectionMonitor.getOnChange().remove(this@WeatherStatePanel.onConnectionChange)
            this@WeatherStatePanel.currentWeatherTask?.let {
                it.onFinishSignal.remove(this@WeatherStatePanel.onWeatherTaskFinish)
                it.onProgressSignal.remove(this@WeatherStatePanel.onWeatherTaskProgress)
                this@WeatherStatePanel.currentWeatherTask = null
            }
        }
        this.myMomentModel.onChange.remove(this.onMomentModelChange)
        this.myMomentModel.location.weather.getOnTaskLaunch().remove(this.onWeatherTaskLaunch)
        this.notificationTimer.getOnTick().remove(this.tickNotification)
        this.onMotion.remove(this.handleMotion)
        super.doStageRemoved()
    }

    fun getCurrentError(): RsError? {
        return this.currentError
    }

    /**
     * A repeated value is a no-op; the details icon changes only after init because detailsButton
     * is created in doInit.
     */
    fun setEditable(value: Boolean) {
        if (this.isEditable == value) {
            return
        }
        this.isEditable = value
        this.isInteractive = value
        if (this.isInitialized) {
            this.detailsButton.setIcon(if (value) this.smallPencilIcon else null)
        }
    }

    override fun setPressed(value: Boolean) {
        // Skipping an unchanged value avoids a redundant reflectPress() and update().
        if (this.myIsPressed == value) {
            return
        }
        this.myIsPressed = value
        reflectPress()
    }

    fun update() {
        this.threadController.check()
        // The forecast's request id, error and expiry replace the main weather values when a
        // forecast is shown.
        val weather = this.myMomentModel.getWeather()
        val location = this.myMomentModel.location.getInfo()
        var isCurrent = weather.getRequestId() == "current"
        var error = weather.getError()
        var isExpired = weather.isExpired()
        if (weather.isForecast()) {
            val delta = weather.forecast
            isCurrent = delta.requestId == "current"
            error = delta.error
            isExpired = delta.isExpired
        }
        var station: StationInfo? = null
        if (isCurrent) {
            station = location?.station
        }
        // Example: a personal station while online with an expired observation counts as out of
        // order, while the same case offline does not.
        val isStationOutOfOrder = station != null && station.isPersonal && this.isConnected && (error != null || isExpired)
        // Reload appears only when idle, online, with a non-lock error and error feedback enabled.
        this.reloadButton.setVisible(!this.isWeatherTaskRunning && error != null && this.isConnected && this.showWeatherErrorFeedback && error.id != "internetAccessLocked")
        this.horizontalContainer.invalidateAll()
        this.currentError = error
        var errorLabel = Localizer.translate("Update error")
        if (error != null) {
            // The error's description is translated when present; otherwise the label falls back
            // to "Update error".
            errorLabel = error.description?.let { Localizer.translate(it) } ?: errorLabel
        }
        val isLive = this.myMomentModel.getMoment().isLive()
        var change: Boolean
        var showError: Boolean = false
        var showExpired: Boolean = false
        val labelStringButton = this.labelButton.getLabel() ?: throw IllegalStateException("Required value was null.")
        // Only the first matching message is used: a running task, then an error while the timer
        // runs, then no loaded weather, then expired data, then the idle state, and last the
        // formatted weather while the timer runs.
        var show = this.isWeatherTaskRunning
        if (show) {
            labelStringButton.setText(Localizer.translate("Updating weather") + "...")
            this.labelButton.setIcon(null)
            change = true
        } else if (error != null && this.showWeatherErrorFeedback && error.id != "internetAccessLocked" && this.notificationTimer.isRunning()) {
            labelStringButton.setText(Localizer.translate(errorLabel))
            change = true
            showError = true
        } else if (!weather.isLoaded) {
            var weatherLabel = Localizer.translate("No weather")
            if (!this.isConnected) {
                weatherLabel = Localizer.translate("No connection")
            }
            labelStringButton.setText(weatherLabel)
            change = true
        } else if (isExpired && this.showWeatherErrorFeedback && !this.isInternetLockEnabled) {
            var expiredLabel = Localizer.translate("Weather expired")
            if (weather.isForecast()) {
                expiredLabel = Localizer.translate("Forecast displayed")
            }
            if (isStationOutOfOrder) {
                expiredLabel = Localizer.translate("Station is out of order")
            }
            labelStringButton.setText(expiredLabel)
            change = true
            showExpired = true
        } else if (!this.notificationTimer.isRunning()) {
            // In the idle state nothing new is shown, so the panel fades out unless debug mode is
            // on and the panel is pressed.
            change = Debug.isEnabled && this.myIsPressed
        } else {
            labelStringButton.setText(WeatherText.formatWeather(weather, isLive))
            change = true
        }
        this.labelButton.setVisible(true)
        this.changeButton.setVisible(isStationOutOfOrder && (showError || showExpired))
        if (this.changeButton.isVisible()) {
            this.changeButton.setText(if (station != null) station.name else Localizer.translate("Change"))
        }
        // If there is nothing to show and the panel is already hidden, the layout and alpha work
        // is skipped.
        if (!(change || this.isVisible)) {
            return
        }
        show = !this.isWeatherTaskRunning || error != null || this.isConnected
        if (this.detailsButton.isVisible() != show) {
            this.detailsButton.setVisible(show)
            this.content.invalidate()
            this.invalidate()
        }
        if (show) {
            var detailsText: String? = ""
            // The station name gets a prefix: with name "North" and type "METAR" on a non-personal
            // station, the text becomes "Airport METAR - North".
            if (weather.getRequestId() == "current" && station != null && station.name != null) {
                detailsText = station.name
                detailsText?.let {
                    station.type?.let { source ->
                        detailsText = "$source - $it"
                    }
                    if (!station.isPersonal) {
                        detailsText = Localizer.translate("Airport") + " " + detailsText
                    }
                }
            }
            // Expired station data adds an "Observed" line with the observation time, or the
            // forecast time when a forecast is shown.
            if (station != null && showExpired) {
                detailsText = "${detailsText}\n${Localizer.translate("Observed")}"
                var dateTime = weather.observation.time
                if (weather.isForecast()) {
                    dateTime = weather.forecast.time
                }
                detailsText = "${detailsText} ${WeatherText.formatTime(dateTime)}"
            }
            // Offline with loaded weather, the connection notice replaces any station text.
            if (!this.isConnected && weather.isLoaded) {
                detailsText = Localizer.translate("No connection")
            }
            this.detailsButton.requireLabel().setText(detailsText)
            // An empty details text hides the details button.
            this.detailsButton.setVisible(!TextUtils.isEmpty(detailsText))
            this.detailsButton.invalidate()
            this.invalidate()
        }
        var alpha = 0.0f
        // When the panel is hidden and about to appear, alpha is reset to zero so it fades in from
        // fully transparent.
        if (change && !this.isVisible) {
            this.setAlpha(0.0f)
        }
        if (change) {
            alpha = 1.0f
        }
        setTargetAlpha(alpha)
        invalidate()
        this.labelButton.invalidate()
        this.horizontalContainer.invalidate()
        validate()
    }


    companion object {
        /**
         * Sent through onAction when the panel is tapped while the change button is showing.
         */
        const val ACTION_CURRENT_SETTINGS = "currentSettings"
        private const val MANUAL_UPDATE_NOTIFICATION_DELAY = 3000L
        private const val NOTIFICATION_DELAY = 1000L

        /**
         * Builds the root layout that the primary constructor passes to Panel.
         */
        private fun createRootLayout(): RootLayout {
            val layout = RootLayout()
            layout.setAlign(5)
            return layout
        }
    }
}

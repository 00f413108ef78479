package app.forecast.ui

import app.main.MainApp
import app.main.PlayController
import app.forecast.ForecastMessage
import app.forecast.InspectorFolderController
import app.landscape.touch.LandscapeTouchController
import app.forecast.NanoMonitor
import app.forecast.ParallaxPanelController
import app.forecast.copyright.CopyrightBar
import app.forecast.event.EventBox
import app.main.stage.game.LandscapeGame
import app.view.DebugPanelController
import lib.core.Device
import lib.core.Threads
import rs.lib.animator.ObjectAnimator
import rs.lib.mp.event.Signal
import rs.lib.gl.layout.ConflictLine
import rs.lib.gl.ui.DisplayUtil
import rs.lib.gl.ui.Screen
import rs.lib.mp.display.Container
import rs.lib.mp.display.Point
import rs.lib.mp.event.Event
import rs.lib.mp.event.Listener
import rs.lib.pixi.DarkGlass
import lib.core.display.Sprite
import yo.activity.MainFragment
import yo.activity.SparkEffect
import yo.host.options.inspector.InspectorOptions
import yo.lib.gl.stage.YoStage
import yo.lib.gl.stage.landscape.LandPart
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.stage.landscape.LandscapeViewManifest
import yo.lib.gl.stage.model.LightModel
import yo.lib.gl.stage.model.YoStageModel
import yo.lib.gl.stage.sky.model.SkyModel
import yo.lib.gl.ui.timeBar.TimeBar
import kotlin.math.max
import kotlin.math.min

/**
 * Subclasses implement buildControllers() and assign the protected-set controllers there.
 * setLiveState() and enableInteraction() read several of those controllers directly, so they may
 * only be called after buildControllers() has run.
 */
abstract class AbstractStageScreen(val app: MainApp) : Screen() {

    /**
     * Set by addGame(). removeGame() requires it to be non-null and only detaches it from the
     * display list.
     */
    protected var game: LandscapeGame? = null

    protected lateinit var copyrightBar: CopyrightBar

    protected lateinit var timeBarContainer: Container

    /**
     * Top edge, in this screen's coordinates, from which messages and spark effects are placed. It
     * is set from outside through setPanelOffset().
     */
    private var panelOffset = 0f

    /**
     * Created on the first setHudY() call and reused afterwards, so later hud moves animate over
     * 250 ms.
     */
    private var hudYAnimator: ObjectAnimator? = null

    /**
     * Starts as NaN so the first setHudY() call never matches and always applies. Later calls with
     * an unchanged y are skipped.
     */
    private var lastHudY = Float.NaN

    /**
     * True from the moment updateInspectorLayout() starts an inspector drag until
     * enableInteraction() settles it. While it is set, updateAlphaPhase() drives the inspector
     * phase.
     */
    private var inspectorAnimationPending = false

    /**
     * Inspector phase when the drag began: 1 when open, 0 when closed, or the current phase if the
     * folder was already animating.
     */
    private var inspectorStartPosition = 0f

    /**
     * The landscape that currently holds resizeListener, so the listener can be moved when yoStage
     * switches landscapes and removed on dispose.
     */
    private var landscape: Landscape? = null

    /**
     * Created in initialize() and fed the computed conflict y by updateHudConflict().
     */
    private lateinit var hudReadConflict: ConflictLine

    /**
     * Number of messages shown whose onFinish has not fired yet.
     */
    private var messageCount = 0

    /**
     * Changes are pushed to dependent controllers only through setLiveState().
     */
    private var liveState = 0

    lateinit var yoStage: YoStage
    /**
     * Panel that setHudY() animates, and the z-order anchor that setHudVisibleWithMode() uses to
     * place the dark glass.
     */
    lateinit var hud: SwipePanel
        protected set

    @JvmField
    var scale = 0f

    lateinit var stageTouchController: LandscapeTouchController
        private set

    lateinit var headerController: AppContext
        protected set

    lateinit var forecastPanelController: ForecastPanelController
        protected set

    lateinit var timeBarController: ForecastTimeBarController
        protected set

    lateinit var timeIndicatorController: TimeIndicatorController
        protected set

    lateinit var liveButtonController: LiveButtonController
        protected set

    lateinit var precipitationChanceController: PrecipitationChanceController
        protected set

    lateinit var restoreLandscapeViewButtonController: UndoButtonController
        protected set

    lateinit var reportWeatherButton: WeatherReportButton
        protected set

    lateinit var refreshSwitchController: PullRefreshController
        protected set

    lateinit var parallaxPanelController: ParallaxPanelController
        protected set

    lateinit var inspectorFolderController: InspectorFolderController
        protected set

    lateinit var infoFlowController: InfoFlowController
        protected set

    lateinit var guideButtonController: GuideButtonController
        protected set

    /** Plays the day on the scene's frames; a user's own time change stops it. */
    val playController: PlayController by lazy {
        PlayController(app.appModel.momentModel.moment, yoStage.stageModel.ticker)
    }

    lateinit var alarmPromptController: AlarmPromptController
        protected set

    var statusController: StatusController? = null
        protected set

    protected var bottomPanelController: BottomPanelController? = null

    lateinit var debugPanelController: DebugPanelController
        protected set

    lateinit var nanoMonitor: NanoMonitor
    lateinit var eventBox: EventBox

    // dispatched when hasMessages() changes
    @JvmField
    val stateChanged = Signal<Event?>()

    /**
     * Dimming overlay set to colour 0. setHudVisibleWithMode() inserts it next to hud at alpha
     * 0.5.
     */
    protected var darkGlass: DarkGlass = DarkGlass()
    /**
     * Animates darkGlass alpha. If it is still running at dispose, it is ended and cancelled.
     */
    private val darkGlassAnimator: ObjectAnimator = ObjectAnimator.ofFloat(darkGlass, "alpha")

    private val landscapeChangeListener: Listener<Event?>
    private val resizeListener: Listener<Event?>

    private var stopListener: Listener<Event?>


    /**
     * Called from initialize() after the landscape listeners are attached and before the debug and
     * parallax panels start. It must create every controller that the other methods reference.
     */
    protected abstract fun buildControllers()
    /**
     * Signals only at the zero boundary. Going from 0 to 1 or from 1 to 0 dispatches stateChanged,
     * while 1 to 2 or 2 to 1 does not. An unchanged count returns at once.
     */
    private fun updateMessageCount(count: Int) {
        if (messageCount == count) {
            return
        }
        val hadMessages = hasMessages()
        messageCount = count
        if (hadMessages != hasMessages()) {
            stateChanged.dispatch(null)
        }
    }

    /**
     * Scratch point reused by createMessage() for the horizon conversion, so no point is allocated
     * per message.
     */
    private val tmpPoint = Point()

    init {
        darkGlass.setColor(0)
        // Compares by identity. A new instance takes over resizeListener from the old one, while a
        // repeat of the same landscape only recomputes the conflict line.
        landscapeChangeListener = object : Listener<Event?> {
            override fun onEvent(e: Event?) {
                val newLandscape: Landscape = yoStage.landscape
                if (landscape !== newLandscape) {
                    landscape?.onResize?.remove(resizeListener)
                    landscape = newLandscape
                    newLandscape.onResize.add(resizeListener)
                }
                updateHudConflict()
            }
        }
        resizeListener = object : Listener<Event?> {
            override fun onEvent(e: Event?) {
                updateHudConflict()
            }
        }
        // calls stopScreen() on the main thread unless the screen is disposed by then
        stopListener = object : Listener<Event?> {
            override fun onEvent(e: Event?) {
                Threads.get().main.post {
                    if (!isDisposed) {
                        stopScreen()
                    }
                }
            }
        }
    }

    /**
     * Gives subclasses stopListener so they can register it on an event source.
     */
    protected fun getMainFragmentListener(): Listener<Event?> {
        return stopListener
    }

    fun getLiveState(): Int {
        return liveState
    }

    /**
     * Settles a pending drag. At exactly 0 or 1 the folder just finishes. Otherwise it animates
     * open only when past halfway: 0.6 opens, while 0.5 and 0.4 close. After that, the forecast
     * panel and time bar accept input again.
     */
    fun enableInteraction() {
        if (inspectorAnimationPending) {
            inspectorAnimationPending = false
            val inspectorY = inspectorFolderController.phase
            if (inspectorY == 0f || inspectorY == 1f) {
                inspectorFolderController.finish()
            } else {
                inspectorFolderController.animateTo(inspectorY > 0.5)
            }
        }
        forecastPanelController.forecastPanel.setInteractive(true)
        timeBarController.timeBar.setInteractive(true)
    }

    /**
     * The inspector phase is the start position plus how far phase has moved since
     * updateInspectorLayout(), clamped to 0..1. For example, start 0, stored 0.2 and phase 0.5
     * give 0.3; start 1 with any rise stays at 1.
     */
    open fun updateAlphaPhase(phase: Float) {
        val bar: TimeBar = timeBarController.timeBar
        bar.cursor.setAlphaPhase(phase)
        if (inspectorAnimationPending) {
            val y: Float = min(1f, max(0f, inspectorStartPosition + phase - storedPhase))
            inspectorFolderController.phase = y
        }
    }

    /**
     * Phase recorded by updateInspectorLayout(), used as the zero point for the deltas in
     * updateAlphaPhase().
     */
    private var storedPhase = 0f
    /**
     * Requires the screen to be on a stage. A drag starts only when the device is not a phone with
     * a non-large stage, the folder is animating or the inspector options are visible, and its
     * open state differs from open. Closing first turns off temperature indicator expansion. The
     * panels become non-interactive in every case until enableInteraction() is called.
     */
    fun updateInspectorLayout(phase: Float, open: Boolean) {
        val currentStage = checkNotNull(stage)
        storedPhase = phase
        val isLarge = currentStage.isLarge
        inspectorAnimationPending =
            !(Device.isPhone && !isLarge) &&
                (inspectorFolderController.isAnimating || InspectorOptions.isVisible()) &&
                inspectorFolderController.view.isOpen() != open
        if (inspectorAnimationPending) {
            if (!open) {
                inspectorFolderController.temperatureIndicator.setExpandable(false)
            }
            val isOpen: Boolean = inspectorFolderController.view.isOpen()
            inspectorStartPosition = if (isOpen) 1.0f else 0.0f
            if (inspectorFolderController.isAnimating) {
                inspectorStartPosition = inspectorFolderController.phase
            }
            inspectorFolderController.startDrag(open)
        }
        forecastPanelController.forecastPanel.setInteractive(false)
        timeBarController.timeBar.setInteractive(false)
    }

    fun hasMessages(): Boolean {
        return messageCount != 0
    }

    open fun setDarkGlassInteractive(value: Boolean) {
        darkGlass.setInteractive(value)
    }

    open fun setHudVisible(value: Boolean) {
        setHudVisibleWithMode(value, hudAboveMode)
    }

    /**
     * hudAboveMode puts the glass one index above hud; any other mode uses hud's own index. A
     * false value removes the glass instead. Alpha is reset to 0.5 on every call.
     */
    open fun setHudVisibleWithMode(value: Boolean, mode: Int) {
        val layer = if (mode == hudAboveMode) children.indexOf(hud) + 1 else children.indexOf(hud)
        DisplayUtil.addOrRemoveChild(this, darkGlass, value, layer)
        darkGlass.setAlpha(0.5f)
        invalidate()
    }

    /**
     * On the first call hud jumps straight to y, so the initial animation runs from y to y. Later
     * calls cancel any run in progress and restart the 250 ms animation toward the new y.
     */
    protected fun setHudY(y: Float) {
        if (lastHudY == y) {
            return
        }
        lastHudY = y
        var animator = hudYAnimator
        if (animator == null) {
            animator = checkNotNull(ObjectAnimator.ofFloat(hud, "y"))
            animator.setDuration(250)
            hudYAnimator = animator
            hud.setY(y)
        }
        animator.setValue(y)
        if (animator.isRunning()) {
            animator.cancel()
        }
        animator.start()
    }

    fun setPanelOffset(offset: Float) {
        panelOffset = offset
    }

    /**
     * Detaches both landscape listeners so neither the stage nor the landscape keeps calling into
     * this screen. The remaining disposals run only when eventBox was initialized, and
     * refreshSwitchController is checked on its own.
     */
    override fun doBeforeChildrenDispose() {
        if (darkGlassAnimator.isRunning()) {
            darkGlassAnimator.end()
            darkGlassAnimator.cancel()
        }
        darkGlass.dispose()
        yoStage.onLandscapeChange.remove(landscapeChangeListener)
        val oldLandscape = landscape
        if (oldLandscape != null) {
            oldLandscape.onResize.remove(resizeListener)
            landscape = null
        }
        if (::eventBox.isInitialized) {
            eventBox.dispose()
            nanoMonitor.dispose()
            debugPanelController.dispose()
            parallaxPanelController.dispose()
            if (::refreshSwitchController.isInitialized) {
                refreshSwitchController.dispose()
            }
        }
    }

    /**
     * The check lets a screen whose initialize() never ran be disposed. The touch controller goes
     * before the base disposal.
     */
    override fun doDispose() {
        if (::stageTouchController.isInitialized) {
            stageTouchController.dispose()
        }
        super.doDispose()
    }

    fun removeGame() {
        removeChild(checkNotNull(game))
        invalidate()
    }

    fun initialize() {
        stageTouchController = LandscapeTouchController(app, stage)
        stageTouchController.attach()
        copyrightBar = CopyrightBar(this)
        eventBox = EventBox(app)
        val stageModel: YoStageModel = app.view.screen.yoStage.stageModel
        nanoMonitor = NanoMonitor(stageModel)
        hudReadConflict = ConflictLine()
        yoStage.onLandscapeChange.add(landscapeChangeListener)
        // Seeds the tracked landscape when one already exists; otherwise the first
        // onLandscapeChange sets it. No conflict line is computed at this point.
        val landscape: Landscape? = yoStage.landscape
        if (landscape != null) {
            landscape.onResize.add(resizeListener)
            this.landscape = landscape
        }
        buildControllers()
        debugPanelController = DebugPanelController(app)
        debugPanelController.start()
        parallaxPanelController = ParallaxPanelController(app)
        parallaxPanelController.start()
        threadController.thread.check()
    }

    fun addGame(game: LandscapeGame) {
        addChild(game)
        this.game = game
        invalidate()
        apply()
    }

    /**
     * The effect spans from panelOffset down to the horizon when the horizon lies below it,
     * otherwise from panelOffset with the full screen height. If that is shorter than 200 dp it
     * grows to 200 dp, centred on the original band. For example, dpiScale 2, offset 100 and
     * horizon 300 give height 200, which is below 400, so top becomes 0 and height 400.
     */
    fun createSparkEffect(): SparkEffect {
        val width = width
        var screenHeight = height
        var top = panelOffset

        val land: LandPart? = yoStage.landscape.view.land
        val source: Float
        if (land != null) {
            // The horizon level is in land.dob's coordinates; passing it through global space
            // gives it in this screen's space.
            val p = Point()
            p.y = land.skyHorizonLevel
            val dob = land.dob
            source = if (dob != null) {
                dob.localToGlobal(p, p)
                this.globalToLocal(p, p)
                p.y
            } else {
                Float.NaN
            }
        } else {
            source = Float.NaN
        }
        if (!java.lang.Float.isNaN(source) && panelOffset < source) {
            screenHeight = source - top
        }
        val dpiScale = checkNotNull(stage).uiManager.dpiScale
        val lift = 200 * dpiScale
        if (screenHeight < lift) {
            top -= (lift - screenHeight) / 2
            screenHeight = lift
        }
        val sparkEffect = SparkEffect(yoStage)
        sparkEffect.sparkSymbol = "Heart"
        sparkEffect.x = 0.toFloat()
        sparkEffect.setY(top)
        sparkEffect.setWidth(width)
        sparkEffect.setHeight(screenHeight)
        val columnWidth = 20 * dpiScale
        val shareSprite = yoStage.textureController.landscapeShareTask
            .spriteTree.findSprite(sparkEffect.sparkSymbol)
        val texture: Sprite = shareSprite as Sprite
        // Makes the sprite 20 dp wide at the start and twice that at the end. With dpiScale 2 and
        // a 10 px texture, startScale is 4 and endScale is 8.
        val scale = columnWidth / texture.width
        sparkEffect.startScale = scale
        sparkEffect.endScale = 2 * sparkEffect.startScale
        val light: LightModel = yoStage.stageModel.light
        val isDark: Boolean = light.isDarkForHuman()
        sparkEffect.peakAlpha = if (isDark) 0.15f else 0.45f
        sparkEffect.lifetime = 6000
        sparkEffect.maxCount = 15
        return sparkEffect
    }

    /**
     * A repeated value returns early. A change refreshes each dependent controller, so
     * buildControllers() must have set all of them.
     */
    fun setLiveState(liveState: Int) {
        if (this.liveState == liveState) {
            return
        }
        this.liveState = liveState
        invalidate()
        liveButtonController.updateVisibility()
        timeIndicatorController.update()
        inspectorFolderController.update()
        restoreLandscapeViewButtonController.refreshNow()
        precipitationChanceController.update()
        infoFlowController.refresh()
        reportWeatherButton.refreshVisibility()
    }

    /**
     * The cast throws unless app.fragment is a MainFragment.
     */
    protected open fun stopScreen() {
        val mainFragment: MainFragment =
            app.fragment as MainFragment
        mainFragment.stopScreen()
    }

    /**
     * The count is raised before start and lowered on onFinish, so hasMessages() stays true for
     * the message's whole life. addOnce limits the decrement to one per message.
     */
    fun showMessage(text: String) {
        val message = createMessage(text)
        message.onFinish.addOnce(object : Listener<Event?> {
            override fun onEvent(e: Event?) {
                updateMessageCount(messageCount - 1)
            }
        })
        updateMessageCount(messageCount + 1)
        message.start()
    }

    /**
     * The target x is the horizontal centre. Sky whitening animates to 0 over 1 s when the message
     * is built, and back to 1 over 2 s when it starts hiding, unless the screen has been disposed
     * by then.
     */
    private fun createMessage(text: String): ForecastMessage {
        val uiManager = app.view.stage.uiManager
        val textStyle = uiManager.textStyle
        val land: LandPart? = yoStage.landscape.view.land
        val horizonY: Float
        if (land != null) {
            tmpPoint.y = land.skyHorizonLevel
            val dob = land.dob
            horizonY = if (dob != null) {
                dob.localToGlobal(tmpPoint, tmpPoint)
                globalToLocal(tmpPoint, tmpPoint)
                tmpPoint.y
            } else {
                Float.NaN
            }
        } else {
            horizonY = Float.NaN
        }
        val forecastMessage = ForecastMessage(textStyle, this)
        forecastMessage.targetX = width / 2.toFloat()
        forecastMessage.targetY = panelOffset
        // For example, offset 100 and horizon 600 place the message at y 200.
        if (!horizonY.isNaN() && panelOffset < horizonY) {
            // shift the message a fifth of the way down toward the horizon
            forecastMessage.targetY = panelOffset + (horizonY - panelOffset) * 0.2f
        }
        forecastMessage.setMode(ForecastMessage.SKY_MODE)
        forecastMessage.setStartScale(1.2f)
        forecastMessage.setFinishScale(2.4f)
        forecastMessage.setDuration(4000L)
        // The style values are cast directly, so the UI style must hold a Float alpha and an Int
        // color.
        val alpha = uiManager.getStyleValue("alpha") as Float
        forecastMessage.textColor = uiManager.getStyleValue("color") as Int
        forecastMessage.textAlpha = alpha
        val txt = forecastMessage.txt
        txt.setText(text)
        txt.setMaxWidth(600 * uiManager.dpiScale)
        val skyModel: SkyModel = yoStage.landscape.view.skyModel
        val whiteAlphaAnimator = skyModel.whiteAlphaAnimator
        whiteAlphaAnimator.setValue(0f)
        whiteAlphaAnimator.setDuration(1000L)
        whiteAlphaAnimator.start()
        forecastMessage.onHideStart.addOnce(object : Listener<Event?> {
            override fun onEvent(e: Event?) {
                if (!isDisposed) {
                    val animator = skyModel.whiteAlphaAnimator
                    animator.setValue(1f)
                    animator.setDuration(2000L)
                    animator.start()
                }
            }
        })
        return forecastMessage
    }

    // screen y of the landscape's hud conflict line, -1 when there is none
    open fun updateHudConflict() {
        val landscape: Landscape = yoStage.landscape
        val defaultView: LandscapeViewManifest = landscape.info.manifest.defaultView
        val conflictLevelY: Int = defaultView.hudConflictLevel
        var result = -1
        if (conflictLevelY != -1) {
            val view: LandscapeView = landscape.view
            val land: LandPart? = view.land
            if (land != null) {
                result = (height + land.scale * (-land.height + conflictLevelY * view.vectorScale)).toInt()
            }
        }
        hudReadConflict.update(result)
    }

    open fun getHudReadConflict(): ConflictLine {
        return hudReadConflict
    }

    fun getPanelOffset(): Float {
        return panelOffset
    }

    companion object {
        /**
         * Mode that places the dark glass above hud; setHudVisible() always uses it.
         */
        private var hudAboveMode = 1
    }
}

/*
 * Builds the HUD's controllers once, in buildControllers, and places their views in doLayout. Most
 * views go into a swipe panel that is taller than the screen by the swipe length. Every position
 * below the top strip is therefore offset by that length. The event box is added to the screen
 * itself. The built flag keeps doLayout from reading the lateinit fields before they exist.
 */
package app.forecast.ui

import app.forecast.InspectorFolderController
import app.main.MainApp

/**
 * The main screen's HUD over the landscape. The hud is a swipe panel whose top part (the swipe
 * length) holds the forecast strip: closed, it sits above the screen; swiped open, it shows. Under
 * it are the header bar (location, guide and more buttons), the time and temperature, the info
 * flow, the LIVE, restore-view and weather-report buttons, the pull-to-refresh arrow, the search
 * hint and, at the bottom, the time bar. The event box sits at the screen's top right.
 */
class ForecastStageScreen(app: MainApp) : AbstractStageScreen(app) {
    lateinit var headerBar: TransparentButtonBar
        private set
    lateinit var locationHeaderController: LocationHeaderController
        private set
    lateinit var moreButtonController: MoreButtonController
        private set
    lateinit var searchHint: SearchHintWidget
        private set
    private var built = false

    /**
     * The header bar gets its content and buttons before it is added. The swipe limit is set after
     * every view is in the panel, and built is set last, so layout runs only on a finished screen.
     */
    override fun buildControllers() {
        val swipePanel = SwipePanel(this)
        hud = swipePanel
        addChild(swipePanel)
        headerBar = TransparentButtonBar(app)
        // One context serves as the header controller and as the buttons' context, with the header
        // bar as its bar.
        val context = AppContext(app, headerBar)
        headerController = context
        locationHeaderController = LocationHeaderController(app, headerBar)
        // The location button fills the header bar's content.
        headerBar.setContentView(locationHeaderController.button)
        guideButtonController = GuideButtonController(context)
        guideButtonController.show()
        moreButtonController = MoreButtonController(context)
        moreButtonController.init()
        swipePanel.addChild(headerBar)
        forecastPanelController = ForecastPanelController(app)
        swipePanel.addChild(forecastPanelController.obtainForecastPanel())
        timeBarController = ForecastTimeBarController(app)
        swipePanel.addChild(timeBarController.obtainTimeBar())
        timeIndicatorController = TimeIndicatorController(app)
        swipePanel.addChild(timeIndicatorController.timeIndicator)
        inspectorFolderController = InspectorFolderController(app)
        swipePanel.addChild(inspectorFolderController.view)
        precipitationChanceController = PrecipitationChanceController(app)
        swipePanel.addChild(precipitationChanceController.view)
        liveButtonController = LiveButtonController(this)
        swipePanel.addChild(liveButtonController.view)
        restoreLandscapeViewButtonController = UndoButtonController(this)
        swipePanel.addChild(restoreLandscapeViewButtonController.button())
        reportWeatherButton = WeatherReportButton(app)
        swipePanel.addChild(reportWeatherButton)
        refreshSwitchController = PullRefreshController(this)
        swipePanel.addChild(refreshSwitchController.view)
        infoFlowController = InfoFlowController(this)
        swipePanel.addChild(infoFlowController.container)
        searchHint = SearchHintWidget(app)
        searchHint.setColorKey("color")
        searchHint.setAlphaKey("alpha")
        swipePanel.addChild(searchHint)
        // Created with no view; nothing is added to the panel for it.
        alarmPromptController = AlarmPromptController()
        addChild(eventBox)
        eventBox.start()
        // stage must be set by now, or checkNotNull throws. The limit is in dp: 120 dp at a scale
        // of 2 gives 240 px.
        val dp = checkNotNull(stage).uiManager.dpScale
        swipePanel.setSwipeLimit(SWIPE_LENGTH * dp)
        swipePanel.setSwipeEnabled(true)
        swipePanel.swipeController.update()
        built = true
        // Requests a layout now that the views exist.
        invalidate()
    }

    override fun doLayout() {
        super.doLayout()
        // Skipped until buildControllers has run, since the lateinit fields are read below.
        if (!built) return
        val dp = checkNotNull(stage).uiManager.dpScale
        val w = width
        val h = height
        // The height of the strip above the screen; every screen position below adds it. With a
        // 240 px length, the header starts at y 240.
        val top = hud.swipeController.length
        val margin = 16 * dp
        // Taller than the screen by the strip, so the screen's part of the hud begins at top.
        hud.setSize(w, h + top)
        val panel = forecastPanelController.forecastPanel
        panel.validate()
        // The forecast panel sits in the strip, ending half a margin above the screen's top: with
        // top 240, a 200 px panel and a 32 px margin, y is 24.
        panel.setY(top - panel.height - margin / 2)
        headerBar.setSize(w, HEADER_HEIGHT * dp)
        headerBar.setY(top)
        headerBar.validate()
        // The first free line under the header; the time indicator, the temperature and the pull
        // arrow start here.
        val below = top + headerBar.height
        val timeIndicator = timeIndicatorController.timeIndicator
        timeIndicator.setX(margin)
        timeIndicator.setY(below)
        val temperature = inspectorFolderController.temperatureIndicator
        temperature.setX(w - temperature.width - margin)
        temperature.setY(below)
        val timeDateBox = inspectorFolderController.timeDateBox
        timeDateBox.setX(w - timeDateBox.width - margin)
        // The time-date box is right-aligned under the temperature.
        timeDateBox.setY(below + temperature.height)
        val live = liveButtonController.view
        live.validate()
        live.setY(below + timeIndicator.height)
        liveButtonController.setFocusedX(margin.toInt())
        // When not focused, the button sits left of the edge by its width plus a margin, out of
        // sight.
        liveButtonController.setUnfocusedX((-live.width - margin).toInt())
        val undo = restoreLandscapeViewButtonController.button()
        undo.validate()
        undo.setY(live.y + live.height + margin / 2)
        restoreLandscapeViewButtonController.setFocusedX(margin.toInt())
        restoreLandscapeViewButtonController.setUnfocusedX((-undo.width - margin).toInt())
        val bar = timeBarController.timeBar
        bar.setSize(w, TIME_BAR_HEIGHT * dp)
        // top + h is the bottom of the screen inside the hud, so the bar ends there.
        bar.setY(top + h - bar.height)
        precipitationChanceController.view.setX(margin)
        // The precipitation chance sits directly on top of the time bar.
        precipitationChanceController.view.setY(bar.y - precipitationChanceController.view.height)
        reportWeatherButton.validate()
        reportWeatherButton.setX(w - reportWeatherButton.width - margin)
        reportWeatherButton.setY(bar.y - reportWeatherButton.height - margin)
        val pull = refreshSwitchController.view
        // Passes the centred x and the line under the header to the pull-refresh controller.
        refreshSwitchController.onTouchMoved(w / 2 - pull.width / 2, below)
        infoFlowController.container.setY(top)
        // The info flow starts at the header line and is given the height taken by the header and
        // the time indicator.
        infoFlowController.layoutChildren(headerBar.height + timeIndicator.height)
        searchHint.validate()
        searchHint.setX(w / 2 - searchHint.width / 2)
        // The search hint moves to the screen's vertical centre by animation rather than jumping
        // there.
        searchHint.animateToY(top + h / 2)
        // True when the screen is wider than it is tall.
        eventBox.setOrientation(w > h)
    }

    companion object {
        /**
         * In dp, and multiplied by dpScale before use.
         */
        private const val SWIPE_LENGTH = 120f
        private const val HEADER_HEIGHT = 56f
        private const val TIME_BAR_HEIGHT = 48f
    }
}

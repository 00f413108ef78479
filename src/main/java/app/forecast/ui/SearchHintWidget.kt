/*
 * Provides a tappable panel that shows the current location label, a geo arrow and an optional
 * search icon in one horizontal row. Listeners for color, motion and location changes are attached
 * in doStageAdded and detached in doStageRemoved, so update and updateColor only run while the
 * panel is on a stage. Touches, the key action and left D-pad presses are turned into actionEvent
 * dispatches or focus moves. Colors come from the UI manager through keys set by the owner, and
 * focus overrides them with opaque white. animateToY slides the panel vertically with one reusable
 * animator.
 */
package app.forecast.ui

import android.view.KeyEvent
import common.core.Log
import rs.lib.animator.ObjectAnimator
import rs.lib.mp.event.Signal
import rs.lib.gl.ui.AlphaSkin
import rs.lib.gl.ui.Panel
import rs.lib.gl.ui.LayoutContainer
import rs.lib.gl.ui.layout.HorizontalLayout
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.pixi.RsKeyEvent
import rs.lib.pixi.RsMotionEvent
import lib.core.display.Sprite
import lib.core.display.text.TextLabel
import app.main.MainApp
import app.common.assets.Assets

class SearchHintWidget(private val app: MainApp) : Panel(createContent()) {
    @JvmField
    val actionEvent = Signal<Event>()
    private var searchIcon: Sprite? = null

    private val arrow: Sprite
    private val text: TextLabel

    /**
     * NaN until the first animateToY call, so that the first position is applied at once.
     */
    private var currentY = Float.NaN

    /**
     * Both keys must be set before the panel reaches a stage, because updateColor throws on a null
     * key.
     */
    private var alphaKey: String? = null
    private var colorKey: String? = null
    private var highlighted = false

    /**
     * Created on first use and reused. Each call retargets the end value of its 250 ms animation
     * of "y".
     */
    private val yAnimator by lazy {
        ObjectAnimator.ofFloat(this, "y").apply {
            setDuration(250)
        }
    }

    private val locationListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            update()
        }
    }

    private val colorListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            updateColor()
        }
    }

    private val motionListener = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            val motionEvent = event as RsMotionEvent
            // Touches are dropped while the panel is not interactive, which matches hiding the
            // search icon and prompt in update.
            if (!isInteractive) return
            when {
                motionEvent.isDown() -> pressDown()
                motionEvent.isMove() -> onTouchMove()
                motionEvent.isUp() -> release()
            }
        }
    }

    init {
        isInteractive = true
        isFocusable = true

        val theUiAtlas = Assets.getInstance().uiAtlas
        val appStage = app.view.getStage()
        val uiStyle = appStage.getUiManager()

        val scale = uiStyle.getDpScale()
        (content as LayoutContainer).run {
            val layout = getLayout() as HorizontalLayout
            layout.setGap(8 * scale)
            layout.setPaddingLeft(16 * scale)
            layout.setPaddingRight(16 * scale)
        }
        val arrowImage = theUiAtlas.getImage("geo-location-arrow")
        arrow = Sprite(arrowImage)
        content.addChild(arrow)

        // Throws if the UI manager has no fonts. The max width keeps long labels from stretching
        // the row, for example 650 px at a dp scale of 2.
        text = TextLabel(checkNotNull(uiStyle.getFonts()).getDefaultFont())
        text.setText("?")
        text.setMaxWidth(325 * scale)
        invalidateAll()

        content.addChild(text)

        // Every mode except 2 adds the search icon.
        if (app.getMode() != 2) {
            val searchIconImage = theUiAtlas.getImage("search")
            val searchIcon = Sprite(searchIconImage)
            this.searchIcon = searchIcon
            content.addChild(searchIcon)
        }
    }

    private fun action() {
        // Any highlight is cleared before listeners are notified of the tap or key action.
        if (highlighted) {
            exitHighlight()
        }
        actionEvent.dispatch()
    }

    private fun exitHighlight() {
        if (!highlighted) {
            Log.severe("Not in highlight state")
            return
        }
        highlighted = false
        (defaultSkin as AlphaSkin).stopHighlight()
        update()
    }

    private fun pressDown() {
        isPressed = true
    }

    private fun release() {
        isPressed = false
        // Releasing outside the panel does not trigger the action.
        if (!isHit) return
        action()
    }

    private fun onTouchMove() {
        isPressed = isHit
    }

    private fun update() {
        val model = app.model
        val locationManager = model.getLocationManager()
        // Uses the location's label, or "?" when there is no location or no label.
        var locationTextRaw = locationManager.getLocation()?.getLabel()
        if (locationTextRaw == null) locationTextRaw = "?"
        var locationText = locationTextRaw
        // The search prompt is shown only when a tap could start the search, that is, while the
        // panel is interactive.
        if (locationManager.isSearchNeeded() && isInteractive) {
            locationText = rs.lib.mp.locale.Translator.translate("Tap to search for a location")
        }
        text.setText(locationText)
        arrow.isVisible = locationManager.isGeoLocation()
        // Hidden when the panel cannot be tapped. It is absent altogether in mode 2.
        searchIcon?.isVisible = isInteractive
        updateColor()
        content.invalidate()
        invalidateAll()
        apply()
    }

    override fun setFocused(isFocused: Boolean) {
        super.setFocused(isFocused)
        updateColor()
    }

    private fun updateColor() {
        val uiStyle = checkNotNull(stage).getUiManager()
        // A focused panel is drawn opaque white, whatever the themed keys say.
        val color = if (myIsFocused) 0xffffff else uiStyle.getColor(checkNotNull(colorKey))
        val alpha = if (myIsFocused) 1f else uiStyle.getAlpha(checkNotNull(alphaKey))
        text.setColor(color)
        text.setAlpha(alpha)
        arrow.setColor(color)
        arrow.setAlpha(alpha)
        searchIcon?.run {
            setColor(color)
            setAlpha(alpha)
        }
    }

    override fun setInteractive(value: Boolean) {
        super.setInteractive(value)
        // Before the panel is on a stage, the flag is only stored and the refresh waits for
        // doAfterChildrenAdded.
        if (stage == null) return
        update()
    }

    override fun doAfterChildrenAdded() {
        // Requires a stage here, because update reads the stage's UI manager.
        if (stage == null) throw IllegalStateException("stage is null")
        update()
    }

    override fun doKeyAction(e: RsKeyEvent) {
        action()
        e.consume()
    }

    override fun doKeyEvent(e: RsKeyEvent) {
        val keyEvent = e.keyEvent
        // Reacts only to the first key-down of D-pad left, ignoring repeats, and moves keyboard
        // focus to the left.
        if (keyEvent.action != KeyEvent.ACTION_DOWN) return
        if (e.keyEvent.keyCode != KeyEvent.KEYCODE_DPAD_LEFT) return
        if (e.keyEvent.repeatCount != 0) return
        val keyboard = checkNotNull(checkNotNull(stage).getUiManager().getKeyboard())
        keyboard.moveFocusLeft()
        e.consume()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // These listeners live only while the panel is on a stage and are removed in
        // doStageRemoved, which still has the stage.
        checkNotNull(stage).getUiManager().getOnChange().add(colorListener)
        onMotion.add(motionListener)
        val locationManager = app.model.getLocationManager()
        locationManager.onChange.add(locationListener)
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        checkNotNull(stage).getUiManager().getOnChange().remove(colorListener)
        onMotion.remove(motionListener)
        val locationManager = app.model.getLocationManager()
        locationManager.onChange.remove(locationListener)
    }

    fun setAlphaKey(value: String?) {
        if (alphaKey == value) return
        alphaKey = value
    }

    fun setColorKey(value: String?) {
        if (colorKey == value) return
        colorKey = value
    }

    fun getTxt() = text

    fun enterHighlight() {
        highlighted = true
        (defaultSkin as AlphaSkin).startHighlight()
        update()
    }

    fun animateToY(y: Float) {
        if (currentY == y) return
        // On the first call, the panel jumps straight to y, so the animator starts and ends at the
        // same place.
        if (currentY?.isNaN() == true) {
            setY(y)
        }
        currentY = y
        yAnimator.setFloatValues(y)
        // A running slide is cancelled and restarted toward the new target.
        if (yAnimator.isRunning()) {
            yAnimator.cancel()
        }
        yAnimator.start()
    }

    companion object {
        /**
         * Built in the companion because the container is passed to the Panel constructor, where
         * instance members are not yet available.
         */
        private fun createContent(): LayoutContainer {
            val layout = HorizontalLayout()
            layout.setVerticalAlign(2)
            return LayoutContainer(layout)
        }
    }
}

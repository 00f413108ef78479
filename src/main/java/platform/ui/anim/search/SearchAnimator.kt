package platform.ui.anim.search

import android.view.View
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * Fades the search panel's root in (with its suggestion card sliding down) or out.
 * [showEvents] is dispatched when an animation starts, [hideEvents] when it has ended.
 */
class SearchAnimator(private val root: View) {
    @JvmField
    val showEvents = Signal<Event>()

    @JvmField
    val hideEvents = Signal<Event>()

    private var card: View? = null

    fun startShow(suggestionCard: View?) {
        card = suggestionCard
        showEvents.dispatch(Event("show"))
        // Each show starts from transparent, with the card 24 dp above its place, so it always
        // plays from the same point.
        root.alpha = 0f
        suggestionCard?.translationY = -suggestionCard!!.resources.displayMetrics.density * 24
        suggestionCard?.animate()?.translationY(0f)?.setDuration(DURATION)
        root.animate().alpha(1f).setDuration(DURATION).withEndAction { hideEvents.dispatch(Event("end")) }
    }

    fun startHide() {
        root.animate().alpha(0f).setDuration(DURATION).withEndAction {
            // Alpha goes back to 1, so a later show or stop does not start from invisible.
            root.alpha = 1f
            hideEvents.dispatch(Event("end"))
        }
    }

    fun stop() {
        // Cancelled view animations skip their end actions, so no end event follows a stop. The
        // views are set back to rest instead.
        root.animate().cancel()
        card?.animate()?.cancel()
        root.alpha = 1f
        card?.translationY = 0f
    }

    companion object {
        private const val DURATION = 250L
    }
}

/*
 * Fades a view from transparent to opaque, with signals at the start and at the animation's end.
 */
package yo.lib.ui.animation

import android.view.View
import rs.lib.mp.event.Signal

/**
 * Shows a view by fading it in.
 */
class FadeIn(private val view: View) {
    val onStart = Signal<Any?>()
    val onFinish = Signal<Any?>()

    fun start() {
        // Set before VISIBLE so that the view never shows opaque.
        view.alpha = 0f
        view.visibility = View.VISIBLE
        onStart.dispatch(null)
        view.animate().alpha(1f).setDuration(DURATION_MS).withEndAction { onFinish.dispatch(null) }
    }

    companion object {
        private const val DURATION_MS = 300L
    }
}

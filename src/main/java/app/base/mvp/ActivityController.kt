package app.base.mvp

/**
 * Starts the host's activities once the host is ready: work handed to [whenReady] before then waits.
 */
class ActivityController {
    private var ready = false
    private val waiting = ArrayList<() -> Unit>()

    fun whenReady(block: () -> Unit) {
        if (ready) block() else waiting.add(block)
    }

    fun setReady() {
        // Set first, so a block that calls whenReady runs at once rather than waiting in the list.
        ready = true
        waiting.toList().forEach { it() }
        waiting.clear()
    }
}

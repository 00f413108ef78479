package rs.lib.mp.task

import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * Work that ends once: finished, failed or cancelled. A failure is first dispatched on [onErrorSignal];
 * when a listener consumes it and the user may retry, the task waits for [TaskEvent.ErrorEvent.retry]
 * instead of finishing. [onFinishSignal] is dispatched once, on the thread that ends the work.
 */
abstract class Task {
    @JvmField
    val onErrorSignal = Signal<Event>()

    @JvmField
    val onFinishSignal = Signal<Event>()

    var error: RsError? = null
        private set

    var isCancelled = false
        private set

    var isFinished = false
        private set

    /** True when the user asked for this work. */
    @JvmField
    var manual = false

    private var userCanRetryAfterError = false

    fun setUserCanRetryAfterError(value: Boolean) {
        userCanRetryAfterError = value
    }

    fun start() {
        doStart()
    }

    fun cancel() {
        if (isFinished) return
        isCancelled = true
        doCancel()
        finish()
    }

    protected abstract fun doStart()

    protected open fun doCancel() {
    }

    /**
     * Ends the work, failed when [error] is not null; ignored after a cancel.
     */
    protected fun done(error: RsError?) {
        if (isFinished) return
        this.error = error
        if (error != null) {
            val event = TaskEvent(this)
            onErrorSignal.dispatch(event)
            if (event.isConsumed && userCanRetryAfterError) return
        }
        finish()
    }

    internal fun retry(again: Boolean, manual: Boolean) {
        if (isFinished || error == null) return
        if (!again) {
            finish()
            return
        }
        this.manual = manual
        error = null
        doStart()
    }

    private fun finish() {
        isFinished = true
        onFinishSignal.dispatch(TaskEvent(this))
    }
}

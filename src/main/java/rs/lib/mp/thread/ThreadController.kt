package rs.lib.mp.thread

import android.os.Handler
import android.os.Looper
import rs.lib.mp.RsRunnable

/**
 * One thread, known by its looper: checks that code runs on it and posts work to it. The
 * several verbs the callers use (post, queue, queueEvent, enqueue, runLater, execute) all post;
 * invoke runs at once when already on the thread.
 */
class ThreadController(private val looper: Looper) {

    /**
     * Posts go to the looper's queue and run in order after pending work.
     */
    private val handler = Handler(looper)

    /** The thread itself, for callers that check through it. */
    val thread: ThreadController
        get() = this

    /**
     * Compares threads, so this is true only on the looper's own thread.
     */
    val isCurrent: Boolean
        get() = looper.thread === Thread.currentThread()

    fun checkThread() {
        // Throws IllegalStateException off the thread, naming both threads.
        check(isCurrent) {
            "Wrong thread: ${Thread.currentThread().name}, expected ${looper.thread.name}"
        }
    }

    fun check() = checkThread()

    fun assertThread() = checkThread()

    fun post(block: () -> Unit) {
        // Always queued, even when called from the same thread. Use invoke to run at once.
        handler.post(block)
    }

    fun post(runnable: RsRunnable) {
        handler.post { runnable.run() }
    }

    fun execute(runnable: Runnable) {
        handler.post(runnable)
    }

    fun execute(block: () -> Unit) = post(block)

    fun queue(block: () -> Unit) = post(block)

    fun queueEvent(block: () -> Unit) = post(block)

    fun enqueue(block: () -> Unit) = post(block)

    fun runLater(block: () -> Unit) = post(block)

    fun invoke(block: () -> Unit) {
        // On the thread, block runs before this returns. Elsewhere it runs later, after pending
        // work.
        if (isCurrent) block() else post(block)
    }

    companion object {
        private var mainController: ThreadController? = null

        @JvmStatic
        val main: ThreadController
            get() {
                val looper = Looper.getMainLooper()
                var c = mainController
                // Cached, and rebuilt whenever the main looper differs from the cached one's.
                if (c == null || c.looper !== looper) {
                    c = ThreadController(looper)
                    mainController = c
                }
                return c
            }
    }
}

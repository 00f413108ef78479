package rs.lib.mp.thread

import android.os.Looper

/**
 * One thread, known by its looper.
 */
class ThreadController(private val looper: Looper) {

    fun checkThread() {
        check(looper.thread === Thread.currentThread()) {
            "Wrong thread: ${Thread.currentThread().name}, expected ${looper.thread.name}"
        }
    }

    /**
     * Runs [block] later on this thread.
     */
    fun post(block: () -> Unit) {
        android.os.Handler(looper).post(block)
    }

    companion object {
        @JvmStatic
        val main: ThreadController
            get() = ThreadController(Looper.getMainLooper())
    }
}

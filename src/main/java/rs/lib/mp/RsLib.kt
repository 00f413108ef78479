package rs.lib.mp

import rs.lib.mp.thread.ThreadController

/**
 * Never null here, because ThreadController.main always builds a controller for the main looper.
 */
object RsLib {
    /**
     * The controller of the main thread, against which the models check where they are used.
     */
    @JvmStatic
    fun getThreadController(): ThreadController? = ThreadController.main
}

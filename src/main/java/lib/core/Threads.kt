package lib.core

import rs.lib.mp.thread.ThreadController

/** The app's thread accessor: [main] is the main-thread controller. */
class Threads private constructor() {
    @JvmField
    val main: ThreadController = ThreadController.main

    companion object {
        /**
         * Makes a new accessor on each call; each one reads ThreadController.main.
         */
        @JvmStatic
        fun get(): Threads = Threads()
    }
}

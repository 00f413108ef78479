package rs.lib.mp

/** A piece of work posted to a thread controller. */
interface RsRunnable {
    /**
     * Runs on the controller's thread, taking no arguments and returning nothing.
     */
    fun run()
}

package rs.lib.mp.event

/**
 * Something that happened, handed to the listeners of a [Signal].
 */
open class Event @JvmOverloads constructor(val type: String? = null) {
    /**
     * Once set, never cleared.
     */
    var isConsumed = false
        private set

    /**
     * Stops the event from reaching the listeners after the current one.
     */
    fun consume() {
        isConsumed = true
    }

    /**
     * create() is null, the same type Event() gets by default.
     */
    companion object {
        /** The type of an event that tells only that it happened. */
        fun create(): String? = null
    }
}

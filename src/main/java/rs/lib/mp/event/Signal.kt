package rs.lib.mp.event

/**
 * Calls its listeners, in the order they were added, with each dispatched value.
 */
open class Signal<T> {
    private val listeners = ArrayList<EventListener<T>>()

    fun add(listener: EventListener<T>) {
        listeners.add(listener)
    }

    fun remove(listener: EventListener<T>) {
        listeners.remove(listener)
    }

    fun dispatch(value: T) {
        for (listener in ArrayList(listeners)) {
            listener.onEvent(value)
        }
    }
}

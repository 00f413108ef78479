package rs.lib.mp.event

/**
 * A list of listeners, each called with what is dispatched, in the order they were added.
 */
class Signal<T> {
    private val listeners = ArrayList<EventListener<T>>()

    fun add(listener: EventListener<T>) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun remove(listener: EventListener<T>) {
        listeners.remove(listener)
    }

    fun removeAll() {
        listeners.clear()
    }

    fun dispatch(value: T?) {
        // A copy, so a listener may remove itself while it is called.
        @Suppress("UNCHECKED_CAST")
        for (listener in listeners.toList()) {
            if (value is Event && value.isConsumed) return
            listener.onEvent(value as T)
        }
    }
}

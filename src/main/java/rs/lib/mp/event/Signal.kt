package rs.lib.mp.event

/**
 * A list of listeners, each called with what is dispatched, in the order they were added; one added
 * with [once] is removed before its first call.
 */
class Signal<T> {
    private val listeners = ArrayList<EventListener<T>>()
    private val onceListeners = HashSet<EventListener<T>>()

    fun add(listener: EventListener<T>) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun once(listener: EventListener<T>) {
        add(listener)
        onceListeners.add(listener)
    }

    fun remove(listener: EventListener<T>) {
        listeners.remove(listener)
        onceListeners.remove(listener)
    }

    fun removeAll() {
        listeners.clear()
        onceListeners.clear()
    }

    fun clear() = removeAll()

    fun dispatch(value: T?) {
        // A copy, so a listener may remove itself while it is called.
        @Suppress("UNCHECKED_CAST")
        for (listener in listeners.toList()) {
            if (value is Event && value.isConsumed) return
            if (listener !in listeners) continue
            if (onceListeners.remove(listener)) listeners.remove(listener)
            listener.onEvent(value as T)
        }
    }
}

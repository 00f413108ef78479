package rs.lib.mp.event

/**
 * Calls its listeners, in the order they were added, with each dispatched value. A listener
 * added with [addOnce] (or [once]) is removed before its call; one removed during a dispatch is not called.
 * A consumed event reaches no further listener.
 */
open class Signal<T> {
    private val listeners = ArrayList<Listener<T>>()
    private val once = ArrayList<Listener<T>>()

    fun add(listener: Listener<T>) {
        // Adding the same listener twice is ignored, so it is still called once per dispatch.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun addOnce(listener: Listener<T>) {
        add(listener)
        // Calling addOnce on a listener already added makes it one-shot too.
        once.add(listener)
    }

    fun once(listener: Listener<T>) = addOnce(listener)

    fun remove(listener: Listener<T>) {
        listeners.remove(listener)
        once.remove(listener)
    }

    fun removeListener(listener: Listener<T>) = remove(listener)

    fun has(listener: Listener<T>): Boolean = listeners.contains(listener)

    fun hasListener(listener: Listener<T>): Boolean = has(listener)

    fun removeAll() {
        listeners.clear()
        once.clear()
    }

    fun clear() = removeAll()

    @Suppress("UNCHECKED_CAST")
    @JvmOverloads
    fun dispatch(value: T? = null) {
        // Iterates a copy. Listeners added during this dispatch wait for the next one.
        for (listener in ArrayList(listeners)) {
            // Checked before each call, so consuming the event stops all later listeners.
            if (value is Event && value.isConsumed) return
            // A one-shot listener is removed before it runs, so a nested dispatch from inside it
            // won't call it again.
            if (once.remove(listener)) listeners.remove(listener)
            else if (!listeners.contains(listener)) continue
            listener.onEvent(value as T)
        }
    }
}

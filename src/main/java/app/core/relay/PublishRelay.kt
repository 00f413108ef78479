/*
 * Keeps two lists, one of event listeners and one of LiveData observers. accept calls every
 * listener and then every observer with the value. Listeners cannot be removed one at a time;
 * clear empties both lists.
 */
package app.core.relay

import androidx.lifecycle.Observer
import rs.lib.mp.event.EventListener

/**
 * Hands each accepted value to its subscribers, listeners and observers alike.
 */
open class PublishRelay<T> {
    private val listeners = ArrayList<EventListener<T>>()
    private val observers = ArrayList<Observer<T>>()

    open fun accept(value: T) {
        // Iterates over copies, so a subscriber that subscribes or unsubscribes during delivery
        // does not disturb this pass.
        for (listener in ArrayList(listeners)) listener.onEvent(value)
        for (observer in ArrayList(observers)) observer.onChanged(value)
    }

    fun subscribe(listener: EventListener<T>) {
        // Adding the same listener twice makes it receive each value twice.
        listeners.add(listener)
    }

    fun subscribe(observer: Observer<T>) {
        observers.add(observer)
    }

    fun unsubscribe(observer: Observer<T>) {
        observers.remove(observer)
    }

    fun clear() {
        listeners.clear()
        observers.clear()
    }
}

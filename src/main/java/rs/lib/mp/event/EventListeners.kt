/*
 * Wraps a Kotlin function as an EventListener that calls it with each dispatched value.
 */
package rs.lib.mp.event

object EventListeners {
    @JvmStatic
    fun <T> create(f: (T) -> Unit): EventListener<T> = EventListener { f(it) }
}

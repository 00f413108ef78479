package rs.lib.mp.event

/**
 * Each call builds a new listener, so keep the result if you need to remove it later.
 */
object Listeners {
    /** A listener that calls [fn]. */
    @JvmStatic
    fun <T> create(fn: (T) -> Unit): EventListener<T> = EventListener { fn(it) }
}

package rs.lib.mp.locale

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * The app's texts are keyed by their English form, which is what they show. [isRtl] tells a
 * right-to-left language; [onLocaleChange] fires when the language changes.
 */
object Translator {
    @JvmField
    var isRtl = false

    @JvmField
    val onLocaleChange = Signal<Event>()

    @JvmStatic
    fun translate(key: String): String = key

    @JvmStatic
    fun get(key: String): String = translate(key)

    /**
     * Translates the pattern and puts each argument in place of its "{index}".
     */
    @JvmStatic
    fun format(pattern: String, vararg args: Any?): String {
        var result = translate(pattern)
        args.forEachIndexed { i, arg -> result = result.replace("{$i}", arg.toString()) }
        return result
    }
}

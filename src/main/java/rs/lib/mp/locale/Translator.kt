package rs.lib.mp.locale

import java.util.Locale
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import yo.app.R
import yo.host.Host

/**
 * The app's texts are keyed by their English form, which is what they show. [isRtl] tells a
 * right-to-left language; [onLocaleChange] fires when the language changes.
 */
object Translator {
    @JvmField
    var isRtl = false

    @JvmField
    val onLocaleChange = Signal<Event>()

    /**
     * Returns the key itself, so findTranslation never returns null.
     */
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
        // Arguments are replaced in order, so a "{1}" inside argument 0 is replaced too. A null
        // argument shows as "null". E.g. "{0} of {1}" with 3 and 5 gives "3 of 5".
        args.forEachIndexed { i, arg -> result = result.replace("{$i}", arg.toString()) }
        return result
    }

    /**
     * @return the translation of [text], null when there is none
     */
    @JvmStatic
    fun findTranslation(text: String): String? = translate(text)

    @JvmStatic
    fun getLocale(): Locale = Locale.getDefault()

    /**
     * Only the language part, e.g. "en" for en_US.
     */
    @JvmStatic
    fun getLanguageCode(locale: Locale): String = locale.language

    @JvmStatic
    fun getAppName(): String = Host.geti().getString(R.string.app_name)
}

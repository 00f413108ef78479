package rs.lib.mp.locale

import java.text.MessageFormat

/**
 * The app's texts in the user's language. Texts without a translation stay as written (English).
 * [isRtl] tells a right-to-left language; [onLocaleChange] fires when the language changes.
 */
object Translator {
    private val texts = HashMap<String, String>()

    @JvmField
    var isRtl = false

    @JvmField
    val onLocaleChange = rs.lib.mp.event.Signal<rs.lib.mp.event.Event>()

    @JvmStatic
    fun translate(key: String): String = texts[key] ?: key

    @JvmStatic
    fun get(key: String): String = translate(key)

    /** The translated pattern with {0}, {1}... filled in. */
    @JvmStatic
    fun format(key: String, vararg args: Any?): String = MessageFormat.format(translate(key).replace("'", "''"), *args)

    /** Switches the language to [translations] (null for English). */
    @JvmStatic
    fun setTexts(translations: Map<String, String>?, rtl: Boolean) {
        texts.clear()
        translations?.let { texts.putAll(it) }
        isRtl = rtl
        onLocaleChange.dispatch(rs.lib.mp.event.Event("localeChange"))
    }
}

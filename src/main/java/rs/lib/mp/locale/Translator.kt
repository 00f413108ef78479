package rs.lib.mp.locale

import java.util.Locale
import yo.app.R
import yo.host.Host

/**
 * The app's texts in the user's language (also named Localization). The texts are written in English
 * and no other language is shipped yet, so a text is its own translation.
 */
object Translator {
    @JvmStatic
    fun translate(text: String): String = text

    @JvmStatic
    fun get(text: String): String = translate(text)

    /**
     * Translates [text], then puts args[i] in place of each "{i}".
     */
    @JvmStatic
    fun format(text: String, vararg args: Any?): String {
        var result = translate(text)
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

    @JvmStatic
    fun getLanguageCode(locale: Locale): String = locale.language

    @JvmStatic
    fun getAppName(): String = Host.geti().getString(R.string.app_name)
}

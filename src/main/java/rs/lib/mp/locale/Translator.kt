package rs.lib.mp.locale

import java.util.Locale
import yo.host.Host
import yo.app.R

/**
 * Translation of the app's texts, whose keys are the English texts. No translations ship yet, so a
 * key reads as itself in English and a missing translation falls back to the key.
 */
object Translator {
    private val translations = HashMap<String, String>()

    @JvmStatic
    fun translate(key: String): String = findTranslation(key) ?: key

    /**
     * Translates [key] and puts args in place of {0}, {1}, ...
     */
    @JvmStatic
    fun format(key: String, vararg args: Any?): String {
        var text = translate(key)
        args.forEachIndexed { i, arg -> text = text.replace("{$i}", arg.toString()) }
        return text
    }

    /**
     * @return the translation of [key] in the current language, null when there is none
     */
    @JvmStatic
    fun findTranslation(key: String): String? =
        if (getLanguageCode(getLocale()) == "en") key else translations[key]

    @JvmStatic
    fun getLocale(): Locale = Locale.getDefault()

    @JvmStatic
    fun getLanguageCode(locale: Locale): String = locale.language

    @JvmStatic
    fun getAppName(): String = Host.geti().getString(R.string.app_name)
}

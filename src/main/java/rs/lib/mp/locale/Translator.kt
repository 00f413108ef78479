package rs.lib.mp.locale

/**
 * The app's texts are keyed by their English form, which is what they show.
 */
object Translator {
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

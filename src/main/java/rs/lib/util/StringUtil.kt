package rs.lib.util

/**
 * isNumeric accepts ASCII 0-9 only, so "-1", "1.5" and digits of other scripts give false.
 */
object StringUtil {
    /** Null-safe equality; also named equal and isSame. */
    @JvmStatic
    fun isEqual(a: String?, b: String?): Boolean = a == b

    @JvmStatic
    fun equal(a: String?, b: String?): Boolean = isEqual(a, b)

    /**
     * @return true for a non-empty text of digits only
     */
    @JvmStatic
    fun isNumeric(text: String?): Boolean = !text.isNullOrEmpty() && text.all { it in '0'..'9' }

    @JvmStatic
    fun isSame(a: String?, b: String?): Boolean = isEqual(a, b)
}

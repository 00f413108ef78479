package rs.lib.util

object StringUtil {
    /** Null-safe equality; also named equal. */
    @JvmStatic
    fun isEqual(a: String?, b: String?): Boolean = a == b

    @JvmStatic
    fun equal(a: String?, b: String?): Boolean = isEqual(a, b)
}

package rs.lib.util

class StringUtils {
    /**
     * @return true for a non-empty text of digits only
     */
    fun isNumeric(text: String?): Boolean = !text.isNullOrEmpty() && text.all { it in '0'..'9' }

    companion object {
        @JvmField
        val instance = StringUtils()
    }
}

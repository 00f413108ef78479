package yo.lib.mp.model.location

object LocationUtil {
    /**
     * Location ids come as the plain geoname id or prefixed "gn:"; both give the plain id.
     */
    @JvmStatic
    fun normalizeId(id: String?): String? {
        // null, "" and "gn:" give null; " gn:123 " gives "123".
        val value = id?.trim()?.removePrefix("gn:")
        return if (value.isNullOrEmpty()) null else value
    }
}

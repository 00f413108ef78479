package yo.host

import android.content.Context

/**
 * The app's stored preferences; a value not stored reads as false or 0.
 */
class HostPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("host", Context.MODE_PRIVATE)

    @JvmOverloads
    fun getBoolean(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)

    /**
     * apply writes in the background, but a read right after it already sees the new value.
     */
    fun setBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getLong(key: String): Long = prefs.getLong(key, 0)

    fun setLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
}

package rs.lib.util

import java.util.Locale

object NumberUtil {
    /**
     * A count as people read it: 999, 1.2K, 3.4M.
     */
    @JvmStatic
    fun formatCount(count: Int): String = when {
        count < 1000 -> count.toString()
        // Locale.US keeps the "." decimal point: 1234 gives "1.2K". Negative counts stay plain.
        count < 1_000_000 -> String.format(Locale.US, "%.1fK", count / 1000f)
        else -> String.format(Locale.US, "%.1fM", count / 1_000_000f)
    }
}

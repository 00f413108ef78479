/*
 * Converts dp to pixels: dp times density, plus 0.5, truncated.
 */
package common.core.android.utils

import android.content.Context

object DisplayUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}

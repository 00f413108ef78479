package yo.lib.mp.model.location

import java.util.Locale

/**
 * Locale.US keeps the dot as the decimal separator: 12.34567 gives "12.3457".
 */
object Coordinates {
    /** A latitude or longitude as sent to the server, 4 decimals. */
    fun format(value: Double): String = String.format(Locale.US, "%.4f", value)
}

package yo.host.billing

/**
 * Stand-in for the app store's billing (not rebuilt): no in-app purchase is available, so nothing is
 * ever paid.
 */
object Billing {
    @JvmStatic
    fun isAvailable(): Boolean = false

    @JvmStatic
    fun isPaid(): Boolean = false
}

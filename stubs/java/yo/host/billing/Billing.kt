package yo.host.billing

/**
 * Stand-in for the app store's billing (not rebuilt): no in-app purchase is available, so nothing is
 * ever paid; only a test's own call of [setPaidForTest] changes that.
 */
object Billing {
    private var paid = false

    @JvmStatic
    fun isAvailable(): Boolean = false

    @JvmStatic
    fun isPaid(): Boolean = paid

    /** For tests only. */
    @JvmStatic
    fun setPaidForTest(value: Boolean) {
        paid = value
    }
}

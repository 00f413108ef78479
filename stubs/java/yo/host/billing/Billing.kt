package yo.host.billing

/**
 * Stand-in for the app store's billing (not rebuilt): purchases can be offered, but nothing is ever
 * paid; only a test's own call of [setPaidForTest] changes that.
 */
object Billing {
    private var paid = false

    @JvmStatic
    fun isAvailable(): Boolean = true

    @JvmStatic
    fun isPaid(): Boolean = paid

    /** For tests only. */
    @JvmStatic
    fun setPaidForTest(value: Boolean) {
        paid = value
    }
}

package rs.lib.mp

/**
 * The debug switch (also named RsConfig.debug): debug-only checks run when it is on.
 */
object Debug {
    @JvmField
    var enabled = false

    val debug: Boolean
        get() = enabled

    /** Faults that are otherwise only reported are thrown. */
    @JvmField
    var throwOnError = false

    @JvmField
    var isTestMode = false

    @JvmStatic
    fun getStackTraceString(): String = android.util.Log.getStackTraceString(Throwable())
}

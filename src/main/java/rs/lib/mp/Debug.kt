package rs.lib.mp

/**
 * Debug switches; all off in a normal run.
 */
object Debug {
    @JvmField
    var isEnabled = false

    /** Faults that are otherwise only reported are thrown. */
    @JvmField
    var throwOnError = false

    @JvmField
    var isTestMode = false

    @JvmStatic
    fun getStackTraceString(): String = Throwable().stackTraceToString()
}

package rs.lib.mp

import common.core.Log

/**
 * Error reporting: parameters put before a report go out with it and are then cleared.
 */
object CrashReporter {
    private val params = LinkedHashMap<String, String?>()

    @JvmStatic
    fun putParam(key: String, value: String?) {
        // A repeated key replaces its value and keeps its first position in the order.
        params[key] = value
    }

    @JvmStatic
    fun setKey(key: String, value: String?) = putParam(key, value)

    @JvmStatic
    fun report(t: Throwable) {
        Log.log("CrashReporter", "$t params=$params")
        // Cleared after each report, so the next report carries only parameters put after this
        // one.
        params.clear()
    }
}

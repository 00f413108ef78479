package rs.lib.mp

import common.core.Log

/**
 * Stand-in for the analytics service, which is not part of this build: events are only logged.
 */
class Analytics {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun logEvent(name: String, params: Map<String, String>? = null) {
            Log.log("Analytics", "$name $params")
        }
    }
}

package rs.lib.mp

import common.core.Log

/**
 * Stand-in for the analytics service (not rebuilt): events are logged and kept in [events], in order,
 * as "name" or "name params".
 */
class Analytics {
    companion object {
        const val ACTION = "action"

        @JvmField
        val events = ArrayList<String>()

        @JvmStatic
        @JvmOverloads
        fun logEvent(name: String, params: Map<String, String>? = null) {
            val text = if (params == null) name else "$name $params"
            events.add(text)
            Log.log("Analytics", text)
        }

        @JvmStatic
        fun track(type: String, params: Map<String, String>) = logEvent(type, params)
    }
}

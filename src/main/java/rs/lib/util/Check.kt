/*
 * The negated and null checks compute a Boolean and pass it to assertTrue, so all of them share
 * its one throw-or-log path; a logged failure gets the prefix "Check failed: ".
 */
package rs.lib.util

import common.core.Log
import rs.lib.mp.Debug

/**
 * Assertions: a failed one throws with Debug.throwOnError and is logged otherwise.
 */
object Check {
    @JvmStatic
    fun assertTrue(value: Boolean, msg: String) {
        if (value) return
        if (Debug.throwOnError) throw IllegalStateException(msg)
        Log.error("Check failed: $msg")
    }

    @JvmStatic
    fun assertFalse(value: Boolean, msg: String) = assertTrue(!value, msg)

    @JvmStatic
    fun assertNotNull(value: Any?, msg: String) = assertTrue(value != null, msg)

    @JvmStatic
    fun assertNull(value: Any?, msg: String) = assertTrue(value == null, msg)
}

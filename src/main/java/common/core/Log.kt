/*
 * Static logging over android.util.Log, reduced to four levels. The names log, debug, d and print
 * end in Log.d, info with a tag goes to Log.i, w and warn go to Log.w, and error, severe and
 * errorWithStack go to Log.e. Calls without a tag use the fixed tag. The format overloads build
 * the message with String.format before they log it.
 */
package common.core

/**
 * The app's one log; every other log name points here. [isDebug] marks a debug build, [isTest]
 * a test run.
 */
class Log {
    companion object {
        /**
         * Tag for every tagless call, and for every error-level message, since the error methods
         * take no tag.
         */
        private const val TAG = "yo"

        @JvmField
        var isDebug = false

        @JvmField
        var isTest = false

        @JvmStatic
        fun log(msg: String) = log(TAG, msg)

        @JvmStatic
        fun log(tag: String, msg: String) {
            android.util.Log.d(tag, msg)
        }

        @JvmStatic
        fun debug(tag: String, msg: String) = log(tag, msg)

        @JvmStatic
        fun d(tag: String, msg: String) = log(tag, msg)

        @JvmStatic
        fun print(tag: String, msg: String) = log(tag, msg)

        /**
         * Takes no tag, so it goes through log(msg) and ends at debug level under TAG, not in
         * Log.i.
         */
        @JvmStatic
        fun info(msg: String) = log(msg)

        @JvmStatic
        fun info(tag: String, msg: String) {
            android.util.Log.i(tag, msg)
        }

        /**
         * [format] takes printf-style placeholders.
         */
        @JvmStatic
        fun i(tag: String, format: String, vararg args: Any?) = info(tag, String.format(format, *args))

        /**
         * The message is formatted before logging, so a format that does not match its args throws
         * here; for example debug("x", "%d items", 3) logs "3 items".
         */
        @JvmStatic
        fun debug(tag: String, format: String, vararg args: Any?) = log(tag, String.format(format, *args))

        @JvmStatic
        fun info(tag: String, format: String, vararg args: Any?) = i(tag, format, *args)

        @JvmStatic
        fun w(tag: String, msg: String) {
            android.util.Log.w(tag, msg)
        }

        @JvmStatic
        fun warn(msg: String) = w(TAG, msg)

        @JvmStatic
        fun error(msg: String) {
            android.util.Log.e(TAG, msg)
        }

        @JvmStatic
        fun error(t: Throwable) {
            // The message is the throwable's toString, its class and message, and passing the
            // throwable makes Log.e print its stack trace too.
            android.util.Log.e(TAG, t.toString(), t)
        }

        @JvmStatic
        fun severe(msg: String) = error(msg)

        /**
         * Joins the message and stack with a newline into one error entry; ("failed", "at a.b()")
         * logs "failed\nat a.b()".
         */
        @JvmStatic
        fun errorWithStack(msg: String, stack: String) = error("$msg\n$stack")
    }
}

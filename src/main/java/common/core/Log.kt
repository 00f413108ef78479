package common.core

/**
 * The app's one log; every other log name points here.
 */
class Log {
    companion object {
        private const val TAG = "yo"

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
    }
}

package yo.activity

import rs.lib.mp.RsError

/**
 * Stand-in for the store's in-app update service (not rebuilt): there is none here, so every update
 * request ends in the callback's error.
 */
class AppUpdater {
    interface Callback {
        fun onError(error: RsError)
    }

    fun startUpdate(importance: Int, callback: Callback) {
        callback.onError(RsError("noUpdateService", "importance=$importance"))
    }
}

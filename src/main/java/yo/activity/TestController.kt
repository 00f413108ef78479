/*
 * Holds debug and manual-test actions for an activity fragment. runTests works only when Debug is
 * enabled: it fires a sequence of comment web requests and posts an empty runnable to the app's
 * thread controller. The other methods start an app update with importance 1 or show a guide
 * message. The comment requests run one after another in a background coroutine, and each result
 * is reported by a toast on the main thread. The activity is finished once all three requests are
 * done.
 */
package yo.activity

import android.widget.Toast

import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.main.MainApp
import app.comments.commento.web.CommentoWebClient

import rs.lib.mp.Debug
import rs.lib.mp.RsError
import rs.lib.mp.RsRunnable

import common.core.Log

import yo.activity.guide.GuideMessage

class TestController(private val fragment: ActivityFragment) {
    private var random = Random()

    private fun getApp(): MainApp {
        return fragment.app
    }

    private fun startAppUpdate(importance: Int) {
        // Does nothing when the fragment has no updater; errors are only logged.
        fragment.appUpdater?.startUpdate(importance, AppUpdateErrorLogger)
    }

    private fun testCommentRequests() {
        // The coroutine's lifetime is not bound to the fragment, and toasts and finish switch to
        // the main dispatcher because UI calls need that thread.
        GlobalScope.launch {
            val contextResponse = CommentoWebClient().requestContext("c5d558bd51e139009346a83dca6390689ffbdf1d768d51d4771a63afd2b6b9e0")
            // The first toast appears only for a non-null context response, while the next two
            // always report.
            if (contextResponse != null) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(fragment.activity, "context request ok=${contextResponse != null}", Toast.LENGTH_SHORT)
                        .show()
                }
            }
            val rootCommentsResponse = CommentoWebClient().getRootComments("anonymous", "/l/634", 1, 10)
            withContext(Dispatchers.Main) {
                Toast.makeText(fragment.activity, "root comments request ok=${rootCommentsResponse != null}", Toast.LENGTH_SHORT)
                    .show()
            }
            val subTreeCommentsResponse = CommentoWebClient().getSubTreeComments("anonymous", "/l/634", "db1dd97f031ec47e51d863af21e2088dac75a7fa3ddedf03adb0da351f54d923")
            withContext(Dispatchers.Main) {
                Toast.makeText(fragment.activity, "subtree comments request ok=${subTreeCommentsResponse != null}", Toast.LENGTH_SHORT)
                    .show()
            }
            withContext(Dispatchers.Main) {
                // If activity is null here, nothing is finished.
                fragment.activity?.finish()
            }
        }
    }

    fun runTests() {
        // These checks run only when Debug.enabled is set.
        if (Debug.enabled) {
            testCommentRequests()
            getApp().getThreadController().post(NoOpRunnable())
        }
    }

    fun startFlexibleUpdate() {
        startAppUpdate(1)
    }

    fun showGuide() {
        val hud = fragment.guideController
        val message = GuideMessage(hud)
        // Flags the message modal, closable and cancelable before handing it to the guide
        // controller.
        message.modal = true
        message.closable = true
        message.cancelable = true
        hud.show(message)
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    fun release() {
    }

    private object AppUpdateErrorLogger : AppUpdater.Callback {
        override fun onError(error: RsError) {
            Log.info("testAppUpdate(), callback, error=$error")
        }
    }

    private class NoOpRunnable : RsRunnable {
        override fun run() {}
    }
}

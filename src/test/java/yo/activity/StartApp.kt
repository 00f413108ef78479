/*
 * Starts the app's main activity under Robolectric against a local stub server and waits for
 * current weather to load. It then prints two indented trees: the Android views from the window's
 * decor view, and the HUD display list from the main fragment's screen. Both printers walk
 * depth-first, with one line per node and two spaces of indent per level, and they mark every node
 * that isn't visible with "(hidden)".
 */
package yo.activity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lib.core.display.text.TextLabel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import platform.model.server.api.config.ServerConfig
import rs.lib.mp.display.Container
import rs.lib.mp.display.DisplayObject
import stubs.StubServer
import testing.waitFor

/**
 * README's start command (./start): the app from its launcher, its servers replaced on 127.0.0.1,
 * and what the screen holds printed: the Android views and the HUD's display list.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private fun printView(view: View, depth: Int) {
        // Only TextViews add quoted text, and a TextView with empty text prints "". An id appears
        // only when one is set, shown as its resource entry name.
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val id = if (view.id != View.NO_ID) " #" + view.resources.getResourceEntryName(view.id) else ""
        println("  ".repeat(depth) + view.javaClass.simpleName + id + text + if (view.visibility == View.VISIBLE) "" else " (hidden)")
        if (view is ViewGroup) for (i in 0 until view.childCount) printView(view.getChildAt(i), depth + 1)
    }

    private fun printDisplay(item: DisplayObject, depth: Int) {
        // Unlike the view printer, a TextLabel with empty text prints no quotes at all.
        val text = (item as? TextLabel)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        val name = item.name?.let { " $it" } ?: ""
        println("  ".repeat(depth) + item.javaClass.simpleName + name + text + if (item.isVisible) "" else " (hidden)")
        if (item is Container) for (child in item.children) printDisplay(child, depth + 1)
    }

    @Test
    fun start() {
        val stub = StubServer().start()
        // The URL is set before the activity is built, so the app's first requests reach the stub.
        ServerConfig.serverUrl = stub.url
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentByTag("main") as MainFragment
        waitFor("the weather") { fragment.app.appModel.location.weather.current.isLoaded }
        // Renders one frame and drains the main looper, so both trees show the loaded weather
        // before printing.
        fragment.app.renderer.renderFrame()
        shadowOf(Looper.getMainLooper()).idle()
        println("== Android views")
        printView(activity.window.decorView, 0)
        println("== HUD")
        printDisplay(fragment.screen, 0)
        stub.stop()
    }
}

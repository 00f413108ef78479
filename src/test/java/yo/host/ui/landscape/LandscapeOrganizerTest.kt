/*
 * Drives the landscape organizer and landscape card screens under Robolectric against a stub
 * server restarted for each test. open starts the organizer for a category and waits for rows.
 * names, selected and row then read the list back through its row views. openCard follows the
 * organizer's own start-for-result request to build the card, so a test can hand the card's result
 * back with receiveResult, while card builds a card straight from arguments. Tests cover listing,
 * selection through results, reload after a setting change, multi-select removal, result rules,
 * counts, likes, sharing and comments.
 */
package yo.host.ui.landscape

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import platform.model.server.api.config.ServerConfig
import stubs.StubServer
import testing.rowAt
import testing.waitFor
import yo.app.R
import yo.host.Host
import yo.host.ui.landscape.card.LandscapeCardActivity
import yo.host.ui.landscape.card.LandscapeCardFragment
import yo.host.ui.landscape.model.CategoryItem
import yo.host.ui.landscape.model.LandscapeCardItem

@RunWith(RobolectricTestRunner::class)
class LandscapeOrganizerTest {
    private lateinit var stub: StubServer
    private lateinit var organizer: LandscapeOrganizerActivity

    @Before
    fun startServer() {
        // Each test gets its own stub, and the server URL points at it before any activity is
        // built.
        stub = StubServer().start()
        ServerConfig.serverUrl = stub.url
    }

    @After
    fun stopServer() = stub.stop()

    private fun open(category: CategoryItem = CategoryItem("featured", "featured")) {
        // The category defaults to "featured". The organizer receives the category and a location
        // name as extras.
        val intent = Intent(Host.geti(), LandscapeOrganizerActivity::class.java)
            .putExtra("categoryItem", category)
            .putExtra("locationName", "London")
        organizer = Robolectric.buildActivity(LandscapeOrganizerActivity::class.java, intent).setup().get()
        // Returns only once at least one row has a name, so tests start from a loaded list.
        waitFor { names().isNotEmpty() }
    }

    /**
     * Looked up on every use, so it always reads the current organizer's list.
     */
    private val list get() = organizer.findViewById<RecyclerView>(R.id.list)

    private fun row(position: Int) = list.rowAt(position)

    /**
     * Reads the name text at every adapter position through rowAt, so this reflects what the rows
     * show, not the model.
     */
    private fun names() = (0 until list.adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.name).text.toString() }

    /**
     * Positions whose selected mark is visible. For example, listOf(1) means only the second row
     * shows the mark.
     */
    private fun selected() = (0 until list.adapter!!.itemCount).filter { row(it).findViewById<View>(R.id.selected_mark).visibility == View.VISIBLE }

    /** Opens the card of the row as the organizer asks for it. */
    private fun openCard(position: Int): Pair<Activity, Intent> {
        // The row click must start the card for result with request code 1. The card is built from
        // that very intent, and the intent is returned so the test can pass the card's result
        // back.
        row(position).performClick()
        val request = shadowOf(organizer).nextStartedActivityForResult
        assertEquals(LandscapeCardActivity::class.java.name, request.intent.component!!.className)
        assertEquals(1, request.requestCode)
        return Robolectric.buildActivity(LandscapeCardActivity::class.java, request.intent).setup().get() to request.intent
    }

    private fun card(id: String, type: String, serverId: Long): Activity {
        // Builds a card without the organizer, for location "London" with false as the second
        // argument, for tests that exercise only the card.
        val args = LandscapeCardFragment.Args.buildArgs("London", false, LandscapeCardItem(id, "Card", type, serverId))
        val intent = Intent(Host.geti(), LandscapeCardActivity::class.java).putExtras(args)
        return Robolectric.buildActivity(LandscapeCardActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsTheCardsOfOneCategory() {
        open()
        assertEquals(listOf("Harbour", "Old Mill", "Glacier"), names())
        // Once loading ends, the progress view is GONE.
        assertEquals(View.GONE, organizer.findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun theChosenCardBecomesTheOneSelected() {
        val category = CategoryItem("mine", "mine")
        // The items come with the category, and the first is marked selected, so the list opens
        // with position 0 marked.
        category.items = listOf(LandscapeCardItem("a", "A", "native", 1), LandscapeCardItem("b", "B", "native", 2))
        category.items[0].selected = true
        open(category)
        assertEquals(listOf(0), selected())

        val (card, request) = openCard(1)
        // Select finishes the card. Its result code and intent are handed to the organizer by hand
        // with receiveResult, and the mark moves to position 1.
        card.findViewById<View>(R.id.select).performClick()
        assertTrue(card.isFinishing)
        shadowOf(organizer).receiveResult(request, shadowOf(card).resultCode, shadowOf(card).resultIntent)
        assertEquals(listOf(1), selected())
    }

    @Test
    fun reloadsWhenASettingFlippedWhileTheCardWasOpen() {
        open()
        val (card, request) = openCard(0)
        // Snapshot of the item state before the result, compared by identity afterwards.
        val before = organizer.viewModel().itemsState.getValue()
        // Flipping this setting while the card is open makes the organizer reload on the result.
        // The state object is replaced, the three rows come back, and none is marked.
        Host.geti().settings.current.isEnabled = !Host.geti().settings.current.isEnabled
        card.findViewById<View>(R.id.select).performClick()
        shadowOf(organizer).receiveResult(request, shadowOf(card).resultCode, shadowOf(card).resultIntent)

        waitFor { names().size == 3 }
        assertTrue(before !== organizer.viewModel().itemsState.getValue())
        assertEquals(emptyList<Int>(), selected())
    }

    @Test
    fun selectsSeveralCardsAndRemovesThem() {
        open()
        // A long click starts the action mode with row 0 chosen. Clicking row 2 adds it, so the
        // title counts 2 and row 1 stays unactivated.
        assertTrue(row(0).performLongClick())
        row(2).performClick()
        assertEquals(View.VISIBLE, organizer.findViewById<View>(R.id.action_mode).visibility)
        assertEquals("2", organizer.findViewById<TextView>(R.id.action_mode_title).text.toString())
        assertTrue(row(0).isActivated && !row(1).isActivated)

        // Removing drops rows 0 and 2, leaving Old Mill, and closes the action mode.
        organizer.findViewById<View>(R.id.remove).performClick()
        assertEquals(listOf("Old Mill"), names())
        assertEquals(View.GONE, organizer.findViewById<View>(R.id.action_mode).visibility)
    }

    @Test
    fun resultsThatCarryNoCardAreRules() {
        open()
        val viewModel = organizer.viewModel()
        // A canceled result and one with the unknown code 11 are ignored even when an item is
        // attached, so nothing becomes selected.
        viewModel.onActivityResult(Activity.RESULT_CANCELED, null)
        viewModel.onActivityResult(11, Intent().putExtra("item", LandscapeCardItem("634", "Harbour", "remote", 634)))
        assertEquals(emptyList<Int>(), selected())
        // RESULT_OK without an item, whether the intent is null or empty, must throw
        // IllegalStateException. The AssertionError thrown on acceptance is not caught by that
        // catch, so it fails the test.
        for (data in listOf(null, Intent())) {
            try {
                viewModel.onActivityResult(Activity.RESULT_OK, data)
                throw AssertionError("accepted $data")
            } catch (e: IllegalStateException) {
            }
        }
    }

    @Test
    fun cardShowsLikesAndDownloads() {
        // Card 634 gets 12 likes and 3400 downloads, and 3400 is shown as "3.4K".
        stub.landscapes.setCounts(634, 12, 3400)
        val card = card("634", "remote", 634)
        waitFor { card.findViewById<TextView>(R.id.like_count).text.toString() == "12" }
        assertEquals("3.4K", card.findViewById<TextView>(R.id.downloads_count).text.toString())

        // A native card loads a like count but hides the downloads section.
        val native = card("village", "native", 1)
        waitFor { native.findViewById<TextView>(R.id.like_count).text.isNotEmpty() }
        assertEquals(View.GONE, native.findViewById<View>(R.id.downloads).visibility)

        // With the stub stopped, a remote card shows "?" for both counts.
        stub.stop()
        val offline = card("635", "remote", 635)
        waitFor { offline.findViewById<TextView>(R.id.like_count).text.toString() == "?" }
        assertEquals("?", offline.findViewById<TextView>(R.id.downloads_count).text.toString())
    }

    @Test
    fun likeAndUnlikeFollowTheServer() {
        stub.landscapes.setCounts(636, 5, 0)
        val card = card("636", "remote", 636)
        val count = card.findViewById<TextView>(R.id.like_count)
        waitFor { count.text.toString() == "5" }
        // Liking raises the shown count from 5 to 6, and the stub's count with it. Clicking the
        // likes section then takes the like back to 5 and unchecks the button.
        card.findViewById<View>(R.id.like_button).performClick()
        waitFor { count.text.toString() == "6" }
        assertEquals(6, stub.landscapes.likes(636))
        card.findViewById<View>(R.id.likes_section).performClick()
        waitFor { count.text.toString() == "5" }
        assertFalse(card.findViewById<android.widget.ToggleButton>(R.id.like_button).isChecked)
    }

    @Test
    fun sharesALinkToTheLandscape() {
        val card = card("634", "remote", 634)
        card.findViewById<View>(R.id.share).performClick()
        // The share starts asynchronously, hence the wait. The started intent wraps the send
        // intent in EXTRA_INTENT, and its text ends with the /l/634 path.
        waitFor { shadowOf(card).peekNextStartedActivity() != null }
        val send = shadowOf(card).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/l/634"))
    }

    @Test
    fun cardShowsTheLandscapesComments() {
        // Two comments are filed under different paths, and the first featured card lists only the
        // one under /l/634.
        stub.comments.addComment("/l/634", "Bob", "nice view")
        stub.comments.addComment("/l/635", "Bob", "other landscape")
        open()
        val (card, _) = openCard(0)
        val comments = card.findViewById<RecyclerView>(R.id.comments)
        waitFor { comments.adapter!!.itemCount == 1 }
        val row = comments.rowAt(0)
        assertEquals("nice view", row.findViewById<TextView>(R.id.message).text.toString())
        assertEquals(1, card.findViewById<android.view.ViewGroup>(R.id.comments_header).childCount)

        // Reply makes the input container visible.
        row.findViewById<View>(R.id.reply).performClick()
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.input_container).visibility)
    }

    /**
     * Gets the CategoryItemsViewModel scoped to this activity from ViewModelProviders.
     */
    private fun LandscapeOrganizerActivity.viewModel() =
        androidx.lifecycle.ViewModelProviders.of(this).get(yo.host.ui.landscape.categoryitems.CategoryItemsViewModel::class.java)
}

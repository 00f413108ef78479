/*
 * Drives the comments screen end to end against a StubServer. Each test seeds comments for /l/ls1,
 * then opens the list either in a bare activity or inside the landscape card. It then reads back
 * the CommentsAdapter rows and the stub's stored count. ServerConfig points at the stub before
 * every test, so all requests, sign-in included, go there. Helpers wait on the activity's
 * CommentsViewModel, work popup menus and confirm delete dialogs. Rows are read as depth:text
 * strings, so order and nesting are checked in one list.
 */
package app.comments.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.comments.model.CommentsViewModel
import com.xwray.groupie.ViewHolder
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import platform.model.server.api.config.ServerConfig
import stubs.StubServer
import testing.rowAt
import testing.signInFrom
import testing.typeAndSend
import testing.waitFor
import yo.app.R
import yo.comments.google.auth.GoogleWebClient
import yo.host.login.LoginProvider
import yo.host.ui.landscape.card.LandscapeCardActivity
import yo.host.ui.landscape.card.LandscapeCardFragment
import yo.host.ui.landscape.model.LandscapeCardItem
import yo.host.ui.landscape.view.state.LoadState

@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    /**
     * This is the stub path whose comments the screen for landscape "ls1" shows; comments under
     * other paths stay out of the list.
     */
    private val path = "/l/ls1"
    private lateinit var stub: StubServer
    private lateinit var activity: AppCompatActivity
    private lateinit var list: RecyclerView
    private lateinit var panel: LinearLayout
    private lateinit var concat: ConcatAdapter
    private lateinit var fragment: CommentListFragment

    @Before
    fun startServer() {
        stub = StubServer().start()
        // Set before any screen opens, so every request in the test reaches the stub.
        ServerConfig.serverUrl = stub.url
        // Signing in with the code "code-ann" gives Ann. An unknown code is refused, as
        // refusedCodesAndFailedSignInsGiveNothing shows.
        stub.google.addAccount("code-ann", "Ann")
    }

    @After
    fun stopServer() = stub.stop()

    /**
     * Lays out the panel above the list and attaches the fragment without a view of its own. It
     * then hands the fragment the panel and the ConcatAdapter, and returns once the first load has
     * ended in success or error.
     */
    private fun open(hex: String? = null) {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        panel = LinearLayout(activity)
        list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        concat = ConcatAdapter()
        list.adapter = concat
        root.addView(panel)
        // A fixed 20000 px height gives the list room to lay out many rows at once.
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20_000))
        activity.setContentView(root)
        fragment = CommentListFragment.newInstance("ls1", hex)
        // commitNow attaches the fragment before attachViewModel is called on it.
        activity.supportFragmentManager.beginTransaction().add(fragment, "comments").commitNow()
        fragment.attachViewModel(panel, concat)
        waitFor { viewModel().state.value == LoadState.SUCCESS || viewModel().state.value == LoadState.ERROR }
    }

    /** Opens the comments as the landscape card of "ls1" shows them. */
    private fun openCard() {
        val args = LandscapeCardFragment.Args.buildArgs("London", false, LandscapeCardItem("ls1", "Card", "native", 1))
        activity = Robolectric.buildActivity(LandscapeCardActivity::class.java, Intent().putExtras(args)).setup().get()
        panel = activity.findViewById(R.id.comments_header)
        list = activity.findViewById(R.id.comments)
        // The card's list must already hold a ConcatAdapter; otherwise the cast fails.
        concat = list.adapter as ConcatAdapter
        // Unlike open, this waits for success only, so a failed first load makes the test time
        // out.
        waitFor { viewModel().state.value == LoadState.SUCCESS }
    }

    /**
     * Keyed to the activity, so repeated calls give back the same instance the tests wait on.
     */
    private fun viewModel() = ViewModelProviders.of(activity).get(CommentsViewModel::class.java)

    /**
     * The comment rows are the first adapter inside the ConcatAdapter.
     */
    private val adapter get() = concat.adapters[0] as CommentsAdapter

    private fun rows() = (0 until adapter.itemCount).map { adapter.getItem(it) as CommentsAdapterItem }

    /**
     * One string per row, depth then text, e.g. "2:answer" for a reply to a root.
     */
    private fun texts() = rows().map { "${it.depth}:${it.item.text}" }

    /** The row at the position as the list shows it. */
    private fun row(position: Int) = list.rowAt(position)

    private fun signIn() {
        signInFrom(activity, panel, "code-ann")
        // Sign-in counts as done once the view model shows the logout action.
        waitFor { viewModel().isLogoutVisible.value == true }
    }

    private fun clickMenu(position: Int, title: String) = clickMenu(row(position).findViewById(R.id.button), title)

    /**
     * Opens a popup menu, finds the ListView inside the latest popup by a depth-first walk, clicks
     * the item whose text equals title, then idles the main looper so the click's work runs.
     */
    private fun clickMenu(button: View, title: String) {
        button.performClick()
        fun find(view: View): ListView? = view as? ListView ?: (view as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) }
        }
        // The double bang fails the test when no popup holds a list.
        val items = find(shadowOf(activity.application).latestPopupWindow.contentView)!!
        // first throws when no menu item has that title.
        val index = (0 until items.adapter.count).first { items.adapter.getItem(it).toString() == title }
        items.performItemClick(null, index, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun delete(button: View) {
        clickMenu(button, "Delete")
        // The delete asks for confirmation, so the dialog's positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun showsThreadsWithRepliesUnderTheirParents() {
        val a = stub.comments.addComment(path, "Ann", "first")
        val b = stub.comments.addComment(path, "Bob", "answer", a)
        stub.comments.addComment(path, "Ann", "thanks", b)
        stub.comments.addComment(path, "Bob", "second")
        stub.comments.addComment("/l/other", "Bob", "elsewhere")
        open()

        // The newest root comes first: "second" was added after "first". Replies follow their
        // parent one level deeper, and the /l/other comment is absent.
        assertEquals(listOf("1:second", "1:first", "2:answer", "3:thanks"), texts())
        assertEquals("Bob", row(2).findViewById<TextView>(R.id.name).text.toString())
        // While signed out, the panel offers the login button.
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.login).visibility)
    }

    @Test
    fun theLastRootShownLoadsTheNextPage() {
        repeat(52) { stub.comments.addComment(path, "Ann", "c$it") }
        open()
        // There are 52 roots, but the first page holds only 50.
        assertEquals(50, adapter.itemCount)

        val holder = adapter.createViewHolder(list, R.layout.comment_item_view)
        // Binding position 49, the last root of the page, triggers the next page.
        adapter.onBindViewHolder(holder, 49)
        waitFor { adapter.itemCount == 52 }
        // The two oldest roots come next, so c0, the first one added, ends the list.
        assertEquals("1:c0", texts().last())
    }

    @Test
    fun opensTheThreadOfOneComment() {
        val a = stub.comments.addComment(path, "Ann", "first")
        val b = stub.comments.addComment(path, "Bob", "answer", a)
        val c = stub.comments.addComment(path, "Ann", "thanks", b)
        stub.comments.addComment(path, "Bob", "second")
        var selected = -1
        open(c)
        // The callback is set after open, so the refresh below is what reports the selection to
        // it.
        fragment.onItemSelected = { selected = it }
        viewModel().refresh()
        waitFor { selected != -1 }

        assertEquals(listOf("1:first", "2:answer", "3:thanks"), texts().take(3))
        // Position 2 is "thanks", the comment that was asked for, at depth 3.
        assertEquals(2, selected)
    }

    @Test
    fun moreLoadsADeepThreadAndARowTogglesItsReplies() {
        val a = stub.comments.addComment(path, "Ann", "l1")
        val b = stub.comments.addComment(path, "Bob", "l2", a)
        val c = stub.comments.addComment(path, "Ann", "l3", b)
        stub.comments.addComment(path, "Bob", "l4", c)
        open()
        // Only three levels load at first; l4 is held back behind the more link on the third row.
        assertEquals(listOf("1:l1", "2:l2", "3:l3"), texts())

        val more = row(2).findViewById<TextView>(R.id.more)
        assertEquals(View.VISIBLE, more.visibility)
        more.performClick()
        waitFor { adapter.itemCount == 4 }
        assertEquals("4:l4", texts()[3])

        // Clicking the root hides its replies, leaving one row; a second click shows all four
        // again.
        row(0).performClick()
        assertEquals(1, adapter.itemCount)
        row(0).performClick()
        assertEquals(4, adapter.itemCount)
    }

    @Test
    fun postsWhenSignedInAndAsksForSignInOtherwise() {
        stub.comments.addComment(path, "Bob", "hello")
        open()
        // While signed out, sending starts the LoginProvider sign-in action instead of posting.
        typeAndSend(panel, "anyone?")
        assertEquals(LoginProvider.ACTION_SIGN_IN, shadowOf(activity).nextStartedActivityForResult.intent.action)

        signIn()
        assertEquals(View.GONE, panel.findViewById<View>(R.id.login).visibility)
        val send = panel.findViewById<Button>(R.id.button)
        panel.findViewById<EditText>(R.id.editor).setText("   ")
        // Blank text disables sending, and the click below must post nothing.
        assertFalse(send.isEnabled)
        send.performClick()

        panel.findViewById<EditText>(R.id.editor).setText(" hi all ")
        send.performClick()
        waitFor { adapter.itemCount == 2 }
        // The text is trimmed, posted as the newest root and the editor cleared. The stub's count
        // of 2 shows the blank click posted nothing.
        assertEquals(listOf("1:hi all", "1:hello"), texts())
        assertEquals("", panel.findViewById<EditText>(R.id.editor).text.toString())
        assertEquals(2, stub.comments.count(path))
    }

    @Test
    fun closingTheCommentsWhileTheEditorFadesInLeavesNoKeyboardCall() {
        open()
        // The click starts the editor appearing; the fragment is then removed before that
        // finishes.
        panel.findViewById<View>(R.id.button).performClick()
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        // Idling for a second lets any pending end action run with the fragment gone; the test
        // fails if that throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.editor).visibility)
    }

    @Test
    fun repliesToAComment() {
        val a = stub.comments.addComment(path, "Bob", "question")
        stub.comments.addComment(path, "Bob", "detail", a)
        open()
        signIn()
        val input = FrameLayout(activity)
        activity.layoutInflater.inflate(R.layout.comment_input_view, input)
        val inputFragment = CommentInputFragment()
        activity.supportFragmentManager.beginTransaction().add(inputFragment, "input").commitNow()
        // Builds the reply input from comment_input_view and wires CommentInputFragment to it with
        // setupViews.
        inputFragment.setupViews(input)

        row(0).findViewById<View>(R.id.reply).performClick()
        assertEquals(View.VISIBLE, input.findViewById<View>(R.id.input_container).visibility)
        // The label names the author of the row whose reply button was clicked.
        assertEquals("Reply to Bob", input.findViewById<TextView>(R.id.reply_to_label).text.toString())
        input.findViewById<EditText>(R.id.editor).setText("answer")
        input.findViewById<View>(R.id.button).performClick()
        waitFor { adapter.itemCount == 3 }

        // The reply goes under "question" after its earlier reply, at depth 2, and the input hides
        // once it is sent.
        assertEquals(listOf("1:question", "2:detail", "2:answer"), texts())
        assertEquals(View.GONE, input.findViewById<View>(R.id.input_container).visibility)
    }

    @Test
    fun deletesOnlyOnesOwnComment() {
        stub.comments.addComment(path, "Bob", "not mine")
        stub.comments.addComment(path, "Ann", "mine")
        open()
        // The menu button shows while signed out too, which lets Report work without an account.
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.button).visibility)
        signIn()
        waitFor { rows()[0].item.permissions.canDelete }
        // "mine" is the newest, so it is row 0; only Ann's own row gains delete after sign-in.
        assertFalse(rows()[1].item.permissions.canDelete)

        delete(row(0).findViewById(R.id.button))
        waitFor { adapter.itemCount == 1 }
        assertEquals(listOf("1:not mine"), texts())
        // The stub holds one comment, so the delete reached the server and did not just hide the
        // row.
        assertEquals(1, stub.comments.count(path))
    }

    @Test
    fun reportsACommentByMail() {
        stub.comments.addComment(path, "Bob", "spam")
        open()
        // Report is offered even when signed out.
        clickMenu(0, "Report")

        val chooser = shadowOf(activity).nextStartedActivity
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("abuse@comments.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        // The subject ends with the comment's hex, and the body starts with "author: text".
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith(rows()[0].item.commentHex))
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Bob: spam"))
    }

    @Test
    fun collapsedThreadsLeaveReplyDeleteAndReportOnTheRowTapped() {
        stub.comments.addComment(path, "Ann", "my old note")
        val season = stub.comments.addComment(path, "Bob", "which season is this?")
        val spring = stub.comments.addComment(path, "Bob", "spring?")
        // "no, autumn" replies to "spring?", and "sure?" replies to "no, autumn".
        stub.comments.addComment(path, "Bob", "sure?", stub.comments.addComment(path, "Ann", "no, autumn", spring))
        openCard()
        signIn()
        // The last row is Ann's note, so this waits until sign-in reaches every row.
        waitFor { rows().last().item.permissions.canDelete }
        // Clicking "spring?" collapses its thread, leaving three roots, newest first.
        row(0).performClick()
        assertEquals(listOf("1:spring?", "1:which season is this?", "1:my old note"), texts())

        // Row 1 is "which season is this?", the one the report must name and not the collapsed row
        // above it.
        clickMenu(1, "Report")
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith(season))
        row(1).findViewById<View>(R.id.reply).performClick()
        val box = activity.findViewById<ViewGroup>(R.id.reply_box)
        assertEquals("Reply to Bob", box.findViewById<TextView>(R.id.reply_to_label).text.toString())
        box.findViewById<EditText>(R.id.editor).setText("summer")
        box.findViewById<View>(R.id.button).performClick()
        // "summer" joins that thread at depth 2, making four rows, so Ann's note moves to row 3.
        waitFor { adapter.itemCount == 4 }
        delete(row(3).findViewById(R.id.button))
        waitFor { adapter.itemCount == 3 }
        assertEquals(listOf("1:spring?", "1:which season is this?", "2:summer"), texts())
        // Five seeded, plus "summer", minus the deleted note, leaves 5 on the stub.
        assertEquals(5, stub.comments.count(path))
    }

    @Test
    fun deletingTheLastReplyAndThenItsCommentRemovesBothRows() {
        val question = stub.comments.addComment(path, "Bob", "question")
        stub.comments.addComment(path, "Ann", "addendum", stub.comments.addComment(path, "Ann", "answer", question))
        openCard()
        signIn()
        waitFor { rows()[2].item.permissions.canDelete }
        // Row 2 is "addendum", the reply under "answer".
        delete(row(2).findViewById(R.id.button))
        waitFor { adapter.itemCount == 2 }
        // Row 1 is now "answer", which has no replies left.
        delete(row(1).findViewById(R.id.button))
        waitFor { adapter.itemCount == 1 }
        assertEquals(1, stub.comments.count(path))
    }

    @Test
    fun deletingAReplyKeepsTheLastPageOfRoots() {
        // This makes 51 roots, c0 to c50, and "mine" replies to c50, the newest.
        val newest = (0..50).map { stub.comments.addComment(path, "Bob", "c$it") }.last()
        stub.comments.addComment(path, "Ann", "mine", newest)
        openCard()
        signIn()
        waitFor { rows()[1].item.permissions.canDelete }
        // tapped where the card shows it, so that the end of the list is not bound before the delete
        delete(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.button))
        // The first page held 50 roots plus "mine"; without the reply, 50 rows remain.
        waitFor { adapter.itemCount == 50 }
        // Binding the last row asks for the next page, which brings in c0.
        row(49)
        waitFor { adapter.itemCount == 51 }
        assertEquals("1:c0", texts().last())
    }

    @Test
    fun signsInAndOutFromTheCardsMenu() {
        stub.comments.addComment(path, "Ann", "mine")
        openCard()
        // While signed out, every row may be replied to.
        assertTrue(rows()[0].item.permissions.isCanReply)
        signIn()
        waitFor { rows()[0].item.permissions.isCanEdit }

        clickMenu(activity.findViewById(R.id.menu), "Sign out")
        // After sign-out the card hides its menu.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.menu).visibility)
        assertFalse(rows()[0].item.permissions.isCanEdit)
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.login).visibility)
        // Once signed out, sending asks for sign-in again.
        typeAndSend(panel, "again")
        assertEquals(LoginProvider.ACTION_SIGN_IN, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun refusedCodesAndFailedSignInsGiveNothing() {
        val client = GoogleWebClient()
        // An unknown code yields no token, while code-ann yields a non-empty access token.
        assertNull(client.requestToken("stub-client", "stub-secret", "unknown"))
        assertTrue(client.requestToken("stub-client", "stub-secret", "code-ann")!!.accessToken!!.isNotEmpty())

        open()
        panel.findViewById<Button>(R.id.login).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // Returns a sign-in result whose code the stub does not know; the login button must stay.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(LoginProvider.EXTRA_CODE, "stolen"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.login).visibility)
    }

    @Test
    fun aRefusedPostSignsOutAndAServerFailureShowsError() {
        stub.comments.addComment(path, "Ann", "mine")
        openCard()
        signIn()
        waitFor { rows()[0].item.permissions.canDelete }
        // The stub drops its tokens, so the next post is refused.
        stub.comments.forgetTokens()
        typeAndSend(panel, "lost")
        // The editor is enabled again once the refused post is over. The text is kept, nothing is
        // stored, rights are dropped, login shows and the menu hides.
        waitFor { panel.findViewById<EditText>(R.id.editor).isEnabled }
        assertEquals("lost", panel.findViewById<EditText>(R.id.editor).text.toString())
        assertEquals(1, stub.comments.count(path))
        assertFalse(rows()[0].item.permissions.canDelete)
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.login).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.menu).visibility)
        // With the user signed out, the send button now asks for sign-in.
        panel.findViewById<Button>(R.id.button).performClick()
        assertEquals(LoginProvider.ACTION_SIGN_IN, shadowOf(activity).nextStartedActivityForResult.intent.action)
        signIn()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.menu).visibility)
        waitFor { rows()[0].item.permissions.canDelete }

        // With the stub stopped, the refresh fails and the state turns to ERROR.
        stub.stop()
        viewModel().refresh()
        waitFor { viewModel().state.value == LoadState.ERROR }
    }
}

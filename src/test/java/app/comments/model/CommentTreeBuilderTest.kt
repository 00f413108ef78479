/*
 * Checks that CommentTreeBuilder turns flat comment lists into trees. Roots keep list order,
 * replies attach under their parent in any order, levels count from 1 at the roots, and edit and
 * reply rights follow the signed-in commenter. Also checks rebuilding a subtree under a given
 * item, building a just-posted comment, and that adding children keeps the earlier ones.
 */
package app.comments.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.comments.api.commento.model.Comment
import yo.comments.api.commento.model.Commenter
import yo.comments.api.commento.model.NewCommentResponse

@RunWith(RobolectricTestRunner::class)
class CommentTreeBuilderTest {
    private val ann = Commenter("a1", "Ann")
    private val bob = Commenter("b2", "Bob")
    private val commenters = mapOf("a1" to ann, "b2" to bob)

    /**
     * The root flag follows from the parent being "root". The by argument must be a key of
     * commenters, or the build fails as unknownCommenterFails shows.
     */
    private fun comment(hex: String, by: String, parent: String = "root", text: String = "text $hex", html: String = "") =
        Comment(hex, by, text, html, parent, parent == "root", 0, "2024-01-31T12:00:00.000Z")

    @Test
    fun buildsThreadsWithLevelsAndRightsOfTheSignedInCommenter() {
        val builder = CommentTreeBuilder()
        builder.setCommenter(ann)
        val list = listOf(
            comment("c1", "a1"),
            comment("c2", "b2", parent = "c1"),
            comment("c3", "a1", parent = "c2", text = "", html = "<b>bold</b> "),
            comment("c4", "b2")
        )
        val roots = builder.buildTree(list, commenters, null)

        assertEquals(listOf("c1", "c4"), roots.map { it.commentHex })
        val reply = roots[0].children.single()
        val deep = reply.children.single()
        assertEquals(listOf(1, 2, 3), listOf(roots[0].level, reply.level, deep.level))
        assertEquals("c1", reply.parentHex)
        assertEquals("Bob", reply.author)
        // The html is used when the text is empty, with tags stripped and the trailing space
        // trimmed, so "<b>bold</b> " reads as "bold".
        assertEquals("bold", deep.text.toString())
        // own comments may be edited, others' replied to
        assertTrue(roots[0].permissions.isCanEdit && !roots[0].permissions.isCanReply)
        assertTrue(!reply.permissions.isCanEdit && reply.permissions.isCanReply)
    }

    @Test
    fun replyListedBeforeItsParentIsAttachedAndOrphansStayOut() {
        // Replies come before their parents, so the builder must not rely on list order. x1's
        // parent is in no list, so x1 appears nowhere.
        val list = listOf(
            comment("c3", "a1", parent = "c2"),
            comment("c2", "b2", parent = "c1"),
            comment("c1", "a1"),
            comment("x1", "a1", parent = "gone")
        )
        val roots = CommentTreeBuilder().buildTree(list, commenters, null)

        assertEquals(listOf("c1"), roots.map { it.commentHex })
        val reply = roots[0].children.single()
        assertEquals("c2", reply.commentHex)
        // Levels still count from the root c1: c2 is at 2 and c3 is at 3.
        assertEquals(listOf(2, 3), listOf(reply.level, reply.children.single().level))
        // without a signed-in commenter everyone may reply and no one edit
        assertTrue(roots[0].permissions.isCanReply && !roots[0].permissions.isCanEdit)
    }

    @Test
    fun requestedRootHexStartsTheTree() {
        val list = listOf(comment("c2", "b2", parent = "c1"), comment("c3", "a1", parent = "c2"))
        // Asking for c2 makes c2 the single root even though its parent c1 is absent; c3 hangs
        // below it.
        val roots = CommentTreeBuilder().buildTree(list, commenters, "c2")
        assertEquals("c3", roots.single().children.single().commentHex)
    }

    /**
     * A comment whose author is missing from commenters throws IllegalStateException instead of
     * being skipped.
     */
    @Test(expected = IllegalStateException::class)
    fun unknownCommenterFails() {
        CommentTreeBuilder().buildTree(listOf(comment("c1", "zz")), commenters, null)
    }

    @Test
    fun repliesRebuildTheSubTreeUnderTheParent() {
        val parent = CommentItem()
        parent.commentHex = "c2"
        parent.level = 3
        parent.parentHex = "c1"
        val list = listOf(comment("c2", "b2", parent = "c1"), comment("c3", "a1", parent = "c2"),
            comment("c4", "b2", parent = "c3"))
        // The rebuilt c2 takes the given level 3 and parentHex c1, and each reply goes one level
        // deeper: c3 at 4 and c4 at 5.
        val result = CommentTreeBuilder().buildReplies(parent, list, commenters).single()

        assertEquals(3, result.level)
        assertEquals("c1", result.parentHex)
        val child = result.children.single()
        assertEquals(4, child.level)
        assertEquals(5, child.children.single().level)
    }

    @Test
    fun newCommentIsEditableOnly() {
        // The html "<p>hi</p>" gives the text "hi", and the author is the commenter passed in.
        val item = CommentTreeBuilder().buildNewComment(ann, NewCommentResponse(true, "n1", "<p>hi</p>"))
        assertEquals("n1", item.commentHex)
        assertEquals("Ann", item.author)
        assertEquals("hi", item.text.toString())
        assertTrue(item.permissions.isCanEdit)
        assertFalse(item.permissions.isCanReply)
    }

    @Test
    fun addChildKeepsEarlierChildren() {
        // Two adds leave two children, so addChild appends rather than replaces.
        val item = CommentItem()
        item.addChild(CommentItem())
        item.addChild(CommentItem())
        assertEquals(2, item.children.size)
    }
}

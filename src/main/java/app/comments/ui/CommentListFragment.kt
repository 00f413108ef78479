/*
 * Shows a landscape's comments as an expandable tree inside a parent ConcatAdapter, together with
 * an input area for writing comments. attachViewModel() creates the adapter, gets the
 * activity-scoped CommentsViewModel and wires its observers and callbacks to methods here. The
 * view model then drives the list: it fills it, inserts replies, removes deleted rows, asks for
 * the delete dialog, the share email and row updates. User actions flow back to the view model
 * through commentListener and the popup menu. Any use of the adapter or view model needs
 * attachViewModel() to have run first, because both fields are lateinit.
 */
package app.comments.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ConcatAdapter
import common.core.Log
import base.android.ui.fragment.FragmentUtils
import base.android.ui.fragment.ext.canHostFragment
import base.android.ui.fragment.ext.getLayoutInflater
import rs.lib.mp.locale.Translator
import yo.app.R
import app.comments.model.CommentItem
import app.comments.model.CommentsViewModel
import yo.host.ui.landscape.view.state.LoadState

class CommentListFragment: Fragment() {

    /**
     * Receives the value the view model passes to its onPageSelected callback.
     */
    var onItemSelected: ((Int) -> Unit)? = null
    /**
     * Receives each load state emitted by the view model's state LiveData.
     */
    var onStatusChanged: ((LoadState) -> Unit)? = null
    /**
     * Created in attachViewModel(); reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var commentsAdapter: CommentsAdapter
    private lateinit var viewModel: CommentsViewModel

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Adds comments view to the parent.
     * @param view parent view.
     */
    fun attachViewModel(view: ViewGroup, parentAdapter: ConcatAdapter) {
        // A new adapter is appended to parentAdapter on each call, so calling this twice adds a
        // second comment list.
        commentsAdapter = CommentsAdapter()
        parentAdapter.addAdapter(commentsAdapter)
        // The view model is scoped to the activity, so other fragments of the same activity share
        // this instance. A detached fragment has no activity and throws here.
        viewModel = ViewModelProviders.of(activity ?: throw IllegalStateException("Required value was null.")).get(CommentsViewModel::class.java)
        // shortId throws if the fragment was not built through newInstance().
        viewModel.landscapeId = shortId
        viewModel.let {
            it.state.observe(this) { status ->
                onStatusChanged?.invoke(status)
            }
            // While a comment is being sent, the input is disabled. Before showEditFragment() has
            // run, findEditFragment() returns null and this does nothing.
            it.sending.observe(this) {
                findEditFragment()?.setInputEnabled(!it)
            }
            it.onCommentsLoaded = {
                populateComments(it)
            }
            // Only the first non-empty fill is handled here. Once the adapter holds rows, later
            // emissions are ignored, and further changes arrive through onCommentsLoaded,
            // onCommentAdded and onCommentDeleted.
            it.commentItems.observe(this) {
                if (it == null) {
                    throw IllegalStateException("Required value was null.")
                }
                if (commentsAdapter.itemCount == 0) {
                    showEditFragment(view)
                    populateComments(it)
                }
            }
            it.onLoadingChanged = {
                findEditFragment()?.setInputEnabled(!it)
            }
            it.onCommentAdded = { i, comments ->
                addReply(i, comments)
            }
            // There are three cases. A top-level row (parentNode null) removes its whole group at
            // that adapter position. A row with its own tree node removes that node, along with
            // its children, from the parent. A plain reply removes just the item.
            it.onCommentDeleted = { pos, comments ->
                val item: CommentsAdapterItem = commentsAdapter.getItem(pos) as CommentsAdapterItem
                if (item.parentNode == null) {
                    val group = commentsAdapter.getGroupAtAdapterPosition(pos)
                    commentsAdapter.remove(group)
                } else if (item.toggleListener != null) {
                    val treeNode = item.toggleListener
                    if (treeNode != null) {
                        item.parentNode?.remove(treeNode)
                    }
                } else {
                    item.parentNode?.remove(item)
                }
            }
            // Lets the view model read the CommentItem behind every adapter row, in adapter order.
            it.shownRows = { (0 until commentsAdapter.itemCount).map { i -> (commentsAdapter.getItem(i) as CommentsAdapterItem).item } }
            it.onItemUpdated = { pos ->
                commentsAdapter.notifyItemChanged(pos)
            }
            it.onPositionChanged = {
                showDeleteDialog()
            }
            it.onShareRequested = { subject, body ->
                sendEmail(subject, body)
            }
            it.onPageSelected = {
                onItemSelected?.invoke(it)
            }
            // parentId and all callbacks are set before refresh(), so anything refresh() reports
            // already has a receiver.
            it.parentId = getHex()
            it.refresh()
        }
    }

    private fun getHex(): String? {
        return arguments?.getString(HEX)
    }

    /**
     * Looks the fragment up by the tag used in showEditFragment(), so callers get null until it
     * has been added.
     */
    private fun findEditFragment(): CommentEditFragment? {
        val fragment = childFragmentManager.findFragmentByTag("CommentEditFragment")
        if (fragment != null) {
            return fragment as CommentEditFragment
        }
        return null
    }

    private val shortId: String
        get() = arguments?.getString(SHORT_ID) ?: throw IllegalStateException("Required value was null.")

    /**
     * If the parent cannot host a fragment, this returns early and no input area is shown.
     */
    private fun showEditFragment(parent: ViewGroup) {
        if (!parent.canHostFragment()) {
            return
        }
        // Any earlier instance is removed first, so at most one CommentEditFragment stays under
        // the tag.
        FragmentUtils.removeFragmentByTag(childFragmentManager, "CommentEditFragment")
        val fragment = CommentEditFragment()
        childFragmentManager.beginTransaction().apply {
            add(fragment, "CommentEditFragment")
            // commitNow() attaches the fragment synchronously, so it exists when bindViews() runs
            // below. The fragment is added without a container; its view is the one inflated here.
            commitNow()
        }
        @LayoutRes val layout = R.layout.comment_edit_fragment
        // The layout is inflated with attachToRoot false and then added explicitly, so the input
        // view is appended after the existing children of parent.
        val editView = parent.getLayoutInflater().inflate(layout, parent, false)
        parent.addView(editView)
        fragment.bindViews(editView)
    }

    private fun populateComments(items: List<CommentItem>) {
        val start = System.currentTimeMillis()
        for (outerItem in items) {
            // Each top-level comment becomes a depth-1 item without a parent node, wrapped in its
            // own expanded tree node. The item keeps that node as its toggleListener.
            val innerItem = CommentsAdapterItem(null, outerItem, 1, commentListener)
            val treeNode = CommentTreeNode(innerItem)
            innerItem.toggleListener = treeNode
            commentsAdapter.add(treeNode)
            treeNode.isExpanded = true
        }
        val end = System.currentTimeMillis()
        Log.debug("CommentsFragment", "populateComments: fininshed in ${end - start} ms ")
    }

    /**
     * Replaces a plain item inside its parent node with a new group node wrapping the same item,
     * so replies can be attached under it. The item must already have a parent node, otherwise
     * this throws.
     */
    private fun regroupComment(innerItem: CommentsAdapterItem): CommentTreeNode {
        val parentNode = innerItem.parentNode ?: throw IllegalStateException("Required value was null.")
        val position = parentNode.getPosition(innerItem)
        parentNode.remove(innerItem)
        val treeNode = insertGroup(innerItem, parentNode, position)
        return treeNode
    }

    private fun insertGroup(innerItem: CommentsAdapterItem, parentNode: CommentTreeNode, position: Int): CommentTreeNode {
        val treeNode = CommentTreeNode(innerItem)
        innerItem.toggleListener = treeNode
        // If position is beyond the child count, the node is appended. Otherwise it goes in at
        // position - 1: with 5 children and position 3, it is inserted at index 2.
        if (position > parentNode.getChildCount()) {
            parentNode.add(treeNode)
        } else {
            parentNode.add(position - 1, treeNode)
        }
        treeNode.isExpanded = true
        return treeNode
    }

    private val commentListener: CommentActionListener = object : CommentActionListener {

        override fun onShowMoreClicked(position: Int, parentItem: CommentsAdapterItem) {
            Log.debug("CommentsFragment", "onShowMore: pos=$position, item=${parentItem.item}")
            parentItem.isExpanded = true
            commentsAdapter.notifyItemChanged(position)

            // The item is shown as expanded while more replies load. The callback then settles the
            // final state from resource.status.
            viewModel.loadMore(parentItem.item) { resource ->
                // any status but 1 ends the loading state
                if (resource.status != 1) {
                    parentItem.isExpanded = false
                    commentsAdapter.notifyItemChanged(position)
                    // The row at position is read again rather than reusing parentItem. A row
                    // without its own node is regrouped, while one with a node gets that node
                    // rebuilt.
                    val i = commentsAdapter.getItem(position) as CommentsAdapterItem
                    if (i.toggleListener == null) {
                        regroupComment(i)
                    } else {
                        removeComment(i)
                    }
                } else {
                    parentItem.isExpanded = true
                    commentsAdapter.notifyItemChanged(position)
                }
            }
        }

        override fun onReplyClicked(position: Int, item: CommentItem) {
            Log.debug("CommentsFragment", "onReply: pos=$position, item=$item")
            // Replying and choosing Reply from the menu both go through selectComment() with the
            // adapter position.
            viewModel.selectComment(position)
        }

        override fun onMoreClicked(view: View, position: Int, item: CommentItem) {
            Log.debug("CommentsFragment", "onShowMenu: pos=$position, item=$item")
            showCommentMenu(view, position, item)
        }

        override fun onItemShown(position: Int, item: CommentsAdapterItem) {
            viewModel.onCommentShown(item.item)
        }

    }

    /**
     * Rebuilds an item's group node. The old node is removed and a fresh expanded one is inserted,
     * using the index the old node had, through insertGroup()'s position rule.
     */
    private fun removeComment(commentItem: CommentsAdapterItem) {
        val parentNode = commentItem.parentNode ?: throw IllegalStateException("Required value was null.")
        val treeNode = commentItem.toggleListener ?: throw IllegalStateException("Required value was null.")
        var position = parentNode.getPosition(treeNode)
        parentNode.remove(treeNode)
        insertGroup(commentItem, parentNode, position)
    }

    private fun addReply(parentPosition: Int, comment: CommentItem) {
        // A parentPosition of -1 means a top-level comment, which is inserted as the first group
        // at index 0.
        if (parentPosition == -1) {
            // insert top level comment
            val innerItem = CommentsAdapterItem(null, comment, 1, commentListener, null)
            val treeNode = CommentTreeNode(innerItem)
            innerItem.toggleListener = treeNode
            commentsAdapter.add(0, treeNode)
            treeNode.isExpanded = true
        } else {
            val adapterItem = commentsAdapter.getItem(parentPosition) as CommentsAdapterItem
            // A parent that has no tree node and whose comment has at most one child is turned
            // into a group through regroupComment(). A top-level parent without a parent node is
            // left unchanged.
            if (comment.children.size <= 1 && adapterItem.toggleListener == null) {
                // first reply: turn the parent item into a group
                if (adapterItem.parentNode == null) return
                regroupComment(adapterItem)
            } else {
                // When the parent already has a group node, the reply is appended under it one
                // level deeper than the parent.
                val node = adapterItem.toggleListener
                if (node is CommentTreeNode) {
                    val innerItem = CommentsAdapterItem(adapterItem.item, comment, adapterItem.depth + 1, commentListener, node)
                    node.add(innerItem)
                }
            }
        }
    }

    private fun sendEmail(subject: String, text: CharSequence) {
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps. If none is installed,
        // a toast is shown instead of crashing.
        val intent = Intent(android.content.Intent.ACTION_SENDTO)
        intent.setType("message/rfc822")
        intent.setData(Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("abuse@comments.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        try {
            startActivity(Intent.createChooser(intent, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The Cancel button only dismisses the dialog, which happens without any handler code.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {}
    }

    private fun showDeleteDialog() {
        val alert = AlertDialog.Builder(activity)
        alert.setTitle(Translator.translate("Delete comment?"))
        alert.setMessage(Translator.translate("Do you really want to delete the comment?"))
        // deleteComment() takes no argument, so it relies on a selection already held by the view
        // model, such as one made by selectPosition() from the menu.
        alert.setPositiveButton(Translator.translate("Delete")) { dialog, whichButton -> viewModel.deleteComment() }
        alert.setNegativeButton(Translator.translate("Cancel"), NoOpClickListener)
        val dialog = alert.create()
        dialog.show()
    }


    /**
     * MenuBuilder and MenuPopupHelper are restricted AppCompat APIs, so this lint warning is
     * suppressed.
     */
    @SuppressLint("RestrictedApi")
    private fun showCommentMenu(view: View, position: Int, item: CommentItem) {
        val popup: PopupMenu
        // For right-to-left layouts, the popup is themed with rtlMenuStyle.
        if (resources.getBoolean(R.bool.is_rtl)) {
            val contextThemeWrapper: Context = ContextThemeWrapper(activity, R.style.rtlMenuStyle)
            popup = PopupMenu(contextThemeWrapper, view)
        } else {
            val context = activity ?: throw IllegalStateException("Required value was null.")
            popup = PopupMenu(context, view)
        }
        popup.inflate(R.menu.comment_menu)
        val items: Menu = popup.menu
        // Menu items are fetched by index, so comment_menu must list reply, delete and report in
        // that order. Each item is shown only if the comment's permissions allow it.
        val itemReply: MenuItem = items.getItem(0)
        itemReply.title = Translator.translate("Reply")
        itemReply.setIcon(ContextCompat.getDrawable(activity ?: throw IllegalStateException("Required value was null."), R.drawable.ic_baseline_reply_24_v))
        itemReply.isVisible = item.permissions.canReply
        val itemDelete = items.getItem(1)
        itemDelete.title = Translator.translate("Delete")
        itemDelete.setIcon(ContextCompat.getDrawable(activity ?: throw IllegalStateException("Required value was null."), R.drawable.ic_baseline_delete_24))
        itemDelete.isVisible = item.permissions.canDelete
        val itemReport = items.getItem(2)
        itemReport.title = Translator.translate("Report")
        itemReport.setIcon(ContextCompat.getDrawable(activity ?: throw IllegalStateException("Required value was null."), R.drawable.ic_baseline_report_problem_24_v))
        itemReport.isVisible = item.permissions.canReport
        // Clicks are matched by item id, not index. The listener returns true so every click
        // counts as handled.
        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.delete -> {
                    viewModel.selectPosition(position)
                }

                R.id.reply -> {
                    viewModel.selectComment(position)
                }

                R.id.report -> {
                    viewModel.shareComment(position)
                }
            }
            true
        }
        val menuContext = activity ?: throw IllegalStateException("Required value was null.")
        val menuHelper: MenuPopupHelper
        // The helper shows popup.menu instead of popup.show() being called, so that
        // setForceShowIcon() can display the icons next to the titles.
        menuHelper = MenuPopupHelper(menuContext, popup.menu as MenuBuilder, view)
        menuHelper.setForceShowIcon(true)
        menuHelper.show()
    }


    companion object Factory {

        private const val SHORT_ID = "shortId"
        private const val HEX = "hex"


        /**
         * The fragment's arguments must carry the landscape id, since shortId throws without it.
         * hex is stored only when non-null, and otherwise getHex() returns null.
         */
        fun newInstance(shortLandscapeId: String, hex: String?): CommentListFragment {
            val fragment = CommentListFragment()
            val arguments = Bundle()
            arguments.putString(SHORT_ID, shortLandscapeId)
            if (hex != null) {
                arguments.putString(HEX, hex)
            }
            fragment.arguments = arguments
            return fragment
        }


    }


}

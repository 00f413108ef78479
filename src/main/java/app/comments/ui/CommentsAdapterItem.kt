/*
 * Groupie row for one comment. bind indents the row by its depth, shows the author and the
 * comment's edit, reply and "More..." buttons, and forwards their clicks to CommentActionListener.
 * Tapping the row asks the CommentTreeNode that Groupie attaches through setExpandableGroup to
 * toggle the row's replies. While the row is expanded, a progress view is shown.
 */
package app.comments.ui

import androidx.core.view.ViewCompat
import app.view.ext.setVisibleOrGone
import common.core.android.utils.DisplayUtils
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.ExpandableItem
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import rs.lib.mp.locale.Translator as Translations
import yo.app.R
import app.comments.model.CommentItem

class CommentsAdapterItem(
    private val fromItem: CommentItem?,
    val item: CommentItem,
    val depth: Int = 0,
    val listener: CommentActionListener? = null,
    val parentNode: CommentTreeNode? = null
) : Item<ViewHolder>(), ExpandableItem {

    /**
     * Holds the group that Groupie set as this item's owner. The cast in setExpandableGroup throws
     * for any group that is not a CommentTreeNode.
     */
    var toggleListener: CommentTreeNode? = null
    private var expanded = false
    /**
     * The last holder passed to bind. Until the first bind, updateMoreButton returns without doing
     * anything.
     */
    private var boundViewHolder: ViewHolder? = null

    val expandableGroup: ExpandableGroup?
        get() = toggleListener

    /**
     * Refreshes the message text on the bound row. The "More..." button is rebound only while
     * collapsed; an expanded row keeps its current button state.
     */
    private fun updateMoreButton() {
        val holder = boundViewHolder ?: return
        messageView(holder).text = item.text
        messageView(holder).isClickable = true
        if (!expanded) {
            bindMoreButton(holder, item)
        }
    }

    private fun bindMoreButton(viewHolder: ViewHolder, item: CommentItem) {
        // Example: a level-3 comment that has replies but no loaded children shows "More..."; once
        // its children are loaded, the button is hidden.
        val moreNeeded = item.hasReplies() && item.children.isEmpty() && item.level == 3
        moreButton(viewHolder).setVisibleOrGone(moreNeeded)
        if (moreNeeded) {
            moreButton(viewHolder).text = Translations.get("More") + "..."
            moreButton(viewHolder).setOnClickListener {
                listener?.onShowMoreClicked(viewHolder.adapterPosition, this)
            }
        }
    }

    override fun setExpandableGroup(onToggleListener: ExpandableGroup) {
        toggleListener = onToggleListener as CommentTreeNode
    }

    override fun bind(viewHolder: ViewHolder, position: Int) {
        boundViewHolder = viewHolder
        val leftPadding = DisplayUtils.dpToPx(viewHolder.itemView.context, 12)
        val extras = viewHolder.itemView.context.resources.getDimensionPixelSize(R.dimen.base_content_margin)
        val doubleMargin = viewHolder.itemView.context.resources.getDimensionPixelSize(R.dimen.double_content_margin)
        // Replies are indented by their depth, at most three levels deep
        val shift = (if (depth >= 3) doubleMargin * 2 else (depth - 1) * doubleMargin) + extras + leftPadding
        val view = viewHolder.root
        ViewCompat.setPaddingRelative(view, shift, view.paddingTop, extras, view.paddingBottom)

        // The progress view shows only while the row is expanded.
        progressView(viewHolder).setVisibleOrGone(expanded)
        updateMoreButton()

        nameView(viewHolder).text = item.author

        // Past depth 3 rows no longer indent, so the author line names who is answered, e.g. "Ann
        // -> Bob" for Ann replying to Bob, or "Bob -> Ann" in right-to-left layouts.
        if (fromItem != null && depth > 3) {
            nameView(viewHolder).text = item.author + " -> " + fromItem.author
            if (viewHolder.itemView.context.resources.getBoolean(R.bool.is_rtl)) {
                nameView(viewHolder).text = fromItem.author + " -> " + item.author
            }
        }

        viewHolder.itemView.setOnClickListener {
            toggleListener?.onToggleExpanded()
        }

        // The edit menu button shows only when the comment's permissions allow changing it.
        buttonView(viewHolder).setVisibleOrGone(item.permissions.canModify())
        buttonView(viewHolder).setOnClickListener {
            listener?.onMoreClicked(it, viewHolder.adapterPosition, item)
        }

        replyView(viewHolder).text = Translations.get("Reply").toUpperCase()
        replyView(viewHolder).setOnClickListener {
            listener?.onReplyClicked(viewHolder.adapterPosition, item)
        }

        // Every bind reports the row as shown; the last root shown loads the next page.
        listener?.onItemShown(position, this)
    }

    /**
     * Setting this only stores the flag; the progress view and "More..." button reflect it on the
     * next bind.
     */
    var isExpanded: Boolean
        get() = expanded
        set(value) {
            expanded = value
        }

    override fun getLayout(): Int = R.layout.comment_item_view
}

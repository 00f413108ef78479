package app.comments.ui

import android.view.View
import app.comments.model.CommentItem

/**
 * What a comment row asks of its list.
 */
interface CommentActionListener {
    /**
     * "More..." on a row whose replies are not loaded.
     */
    fun onItemLongClicked(position: Int, parentItem: CommentsAdapterItem)

    fun onReplyClicked(position: Int, item: CommentItem)

    fun onMoreClicked(view: View, position: Int, item: CommentItem)

    /**
     * The row is shown.
     */
    fun onItemClicked(position: Int, item: CommentsAdapterItem)
}

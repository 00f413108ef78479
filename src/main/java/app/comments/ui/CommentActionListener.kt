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
    fun onShowMoreClicked(position: Int, parentItem: CommentsAdapterItem)

    /**
     * The position is the row in the list, as the view model counts it.
     */
    fun onReplyClicked(position: Int, item: CommentItem)

    fun onMoreClicked(view: View, position: Int, item: CommentItem)

    /**
     * The row is shown.
     */
    fun onItemShown(position: Int, item: CommentsAdapterItem)
}

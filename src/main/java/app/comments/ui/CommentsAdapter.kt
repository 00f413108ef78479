/*
 * Groupie adapter whose stable row ids come from each comment's hash; every row must be a
 * CommentsAdapterItem.
 */
package app.comments.ui

import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder

class CommentsAdapter : GroupAdapter<ViewHolder>() {

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position) as CommentsAdapterItem
        return item.item.hashCode().toLong()
    }
}

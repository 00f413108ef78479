package app.comments.ui

import com.xwray.groupie.ExpandableGroup

/**
 * A comment row with the rows of its replies under it; a reply that has replies of its own gets a
 * node too. Nodes start expanded.
 */
class CommentTreeNode(item: CommentsAdapterItem) : ExpandableGroup(item) {
    init {
        for (child in item.item.children) {
            val row = CommentsAdapterItem(item.item, child, item.depth + 1, item.listener, this)
            // Replies without replies stay plain rows; the rest become nested nodes, expanded only
            // after they are added here.
            if (child.children.isEmpty()) {
                add(row)
            } else {
                val node = CommentTreeNode(row)
                add(node)
                node.isExpanded = true
            }
        }
    }
}

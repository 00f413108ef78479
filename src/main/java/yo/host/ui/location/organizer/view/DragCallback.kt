/*
 * Tells ItemTouchHelper how the rows of LocationSearchView may move. Rows holding a draggable
 * LocationItem drag up and down, and recents other than home swipe either way. Callers register
 * one drag and one swipe listener, each replacing the previous one, and reset drops both.
 */
package yo.host.ui.location.organizer.view

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drags a draggable row onto another draggable one, and swipes a recent away.
 */
class DragCallback : ItemTouchHelper.Callback() {
    private var dragListener: ((Int, Int) -> Unit)? = null
    private var swipeListener: ((Int) -> Unit)? = null

    fun onItemDragged(callback: (Int, Int) -> Unit) {
        dragListener = callback
    }

    fun onItemSwiped(callback: (Int) -> Unit) {
        swipeListener = callback
    }

    fun reset() {
        dragListener = null
        swipeListener = null
    }

    private fun item(holder: RecyclerView.ViewHolder) = (holder as? LocationSearchView.Holder)?.item as? LocationItem

    override fun getMovementFlags(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder): Int {
        // Rows that are not a LocationSearchView.Holder holding a LocationItem, such as ad rows,
        // cannot move.
        val item = item(holder) ?: return 0
        val drag = if (item.isDraggable) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0
        val swipe = if (item.isRecent && !item.isHome) ItemTouchHelper.START or ItemTouchHelper.END else 0
        return makeMovementFlags(drag, swipe)
    }

    override fun onMove(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // A drop over a non-draggable row is refused, so a dragged row cannot pass it.
        if (item(target)?.isDraggable != true) return false
        // Passes the binding-adapter positions of source and target; returning true tells the
        // helper the move took place.
        dragListener?.invoke(holder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
        // Only the swiped row's position is reported; the direction is not passed on.
        swipeListener?.invoke(holder.bindingAdapterPosition)
    }
}

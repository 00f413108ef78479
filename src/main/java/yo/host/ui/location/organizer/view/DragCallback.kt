package yo.host.ui.location.organizer.view

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drags a draggable row onto another draggable one, and swipes a recent away.
 */
class DragCallback : ItemTouchHelper.Callback() {
    private var columnChange: ((Int, Int) -> Unit)? = null
    private var itemMove: ((Int) -> Unit)? = null

    fun onColumnChange(callback: (Int, Int) -> Unit) {
        columnChange = callback
    }

    fun onItemMove(callback: (Int) -> Unit) {
        itemMove = callback
    }

    fun reset() {
        columnChange = null
        itemMove = null
    }

    private fun item(holder: RecyclerView.ViewHolder) = (holder as? LocationSearchView.Holder)?.item as? LocationItem

    override fun getMovementFlags(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder): Int {
        val item = item(holder) ?: return 0
        val drag = if (item.isDraggable) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0
        val swipe = if (item.isRecent && !item.isHome) ItemTouchHelper.START or ItemTouchHelper.END else 0
        return makeMovementFlags(drag, swipe)
    }

    override fun onMove(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        if (item(target)?.isDraggable != true) return false
        columnChange?.invoke(holder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
        itemMove?.invoke(holder.bindingAdapterPosition)
    }
}

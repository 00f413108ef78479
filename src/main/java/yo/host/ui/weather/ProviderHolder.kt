package yo.host.ui.weather

import android.view.View
import android.widget.RadioButton
import yo.app.R

/**
 * A provider row: name, summary and a radio; a tap on the row or the radio calls [onSelect] with the
 * row's position.
 */
class ProviderHolder(view: View) : TitledViewHolder(view) {
    var onSelect: ((Int) -> Unit)? = null

    override fun bindStationItem(i: Int, stationItem: ProviderItem) {
        super.bindStationItem(i, stationItem)
        val radio = itemView.findViewById<RadioButton>(R.id.radio)
        radio.isChecked = stationItem.isChecked
        val click = View.OnClickListener {
            // A RadioButton checks itself on click, so it is reset to the item's state; only the
            // outcome of onSelect changes the check.
            radio.isChecked = stationItem.isChecked
            // The position is read at click time, so it follows moves, and it may be
            // RecyclerView.NO_POSITION.
            onSelect?.invoke(bindingAdapterPosition)
        }
        radio.setOnClickListener(click)
        itemView.setOnClickListener(click)
    }
}

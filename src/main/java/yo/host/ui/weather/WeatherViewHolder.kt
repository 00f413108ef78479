package yo.host.ui.weather

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class WeatherViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Called for each bound position; the item's type decides what is shown.
     */
    abstract fun bind(position: Int, item: AdapterItem)

    companion object {
        /**
         * A holder whose bind calls [binder] with the position, the item and the row's view.
         */
        fun create(view: View, binder: (Int, AdapterItem, View) -> Unit): WeatherViewHolder =
            object : WeatherViewHolder(view) {
                // The row's view is passed in, so binder needs no reference to the holder.
                override fun bind(position: Int, item: AdapterItem) = binder(position, item, itemView)
            }
    }
}

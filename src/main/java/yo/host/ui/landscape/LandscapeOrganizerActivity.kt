/*
 * Shows a list of landscape cards driven by CategoryItemsViewModel. onCreate wires the list to the
 * adapter and subscribes to the view model's streams: items, loading, single-row changes,
 * selection state, navigation and item updates. Only after that does it call startWithArgs with
 * the intent extras. Card clicks and long clicks go back to the view model with the holder's
 * current position. Navigation events open LandscapeCardActivity for a result, and a result with
 * request code 1 is passed back to the view model.
 */
package yo.host.ui.landscape

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.view.ext.setVisibleOrGone
import rs.lib.mp.event.EventListener
import yo.app.R
import yo.host.Host
import yo.host.ui.landscape.card.LandscapeCardActivity
import yo.host.ui.landscape.categoryitems.CategoryItemsViewModel
import yo.host.ui.landscape.model.LandscapeCardItem

/**
 * The landscape organizer: the cards of one category for a location (extras "categoryItem",
 * "locationName", "isGeoLocation"). A card opens the card screen, whose Select sets the landscape of the
 * selected location; a long click starts selecting.
 */
class LandscapeOrganizerActivity : AppCompatActivity() {
    /**
     * Set in onCreate before the adapter can bind a row, and the adapter's click listeners read
     * it.
     */
    private lateinit var viewModel: CategoryItemsViewModel
    /**
     * Created with the activity; the subscriptions below replace its items and selection as whole
     * lists.
     */
    private val adapter = CardAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.landscape_organizer)
        val list = findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        val actionMode = findViewById<View>(R.id.action_mode)

        viewModel = ViewModelProviders.of(this).get(CategoryItemsViewModel::class.java)
        // A null list is shown as an empty list.
        viewModel.itemsState.subscribe(EventListener { items ->
            adapter.items = items ?: emptyList()
            adapter.notifyDataSetChanged()
        })
        viewModel.loadingState.subscribe(EventListener { findViewById<View>(R.id.progress).setVisibleOrGone(it) })
        // Redraws only the row at the change's position.
        viewModel.listChangeEvents.subscribe(EventListener { adapter.notifyItemChanged(it.position) })
        // While selection is inactive, the selection list is emptied so no row stays activated.
        // The title shows the count, so two selected cards read "2".
        viewModel.categoryEvents.subscribe(EventListener { state ->
            adapter.selection = if (state.isActive) state.selected else emptyList()
            adapter.notifyDataSetChanged()
            actionMode.setVisibleOrGone(state.isActive)
            findViewById<TextView>(R.id.action_mode_title).text = "${state.selected.size}"
        })
        viewModel.navigationEvents.subscribe(EventListener { event ->
            startActivityForResult(Intent(this, LandscapeCardActivity::class.java).putExtras(event.args!!), event.requestCode)
        })
        viewModel.itemUpdateEvents.subscribe(EventListener { item ->
            Host.geti().settings.locations.getSelectedLocation()?.let { it.landscapeId = item.landscapeId; it.update() }
        })
        findViewById<View>(R.id.remove).setOnClickListener { viewModel.interactor.removeSelected() }
        // The extras are required: checkNotNull throws when the activity was started without any.
        viewModel.startWithArgs(checkNotNull(intent.extras))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes reach only the superclass.
        if (requestCode == 1) viewModel.onActivityResult(resultCode, data)
    }

    private inner class CardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<LandscapeCardItem> = emptyList()
        var selection: List<LandscapeCardItem> = emptyList()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.landscape_card_item, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.name).text = item.name
            view.findViewById<View>(R.id.selected_mark).setVisibleOrGone(item.selected)
            // LandscapeCardItem does not override equals, so a row is activated only when that
            // very object is in the selection.
            view.isActivated = item in selection
            // adapterPosition is read at click time rather than bind time, so it follows rows that
            // moved after binding.
            view.setOnClickListener { viewModel.onItemClick(holder.adapterPosition, item) }
            // Whatever onItemLongClick returns tells the view whether the long click was consumed.
            view.setOnLongClickListener { viewModel.onItemLongClick(holder.adapterPosition, item) }
        }
    }
}

/*
 * Turns input from the search field, its buttons and the rows into Signals that a controller
 * listens to, and takes back items, states and texts to show. attach wires the field and buttons;
 * release unwires the field, empties every signal, and empties the row signals of ItemController
 * too. The adapter's row listeners stay in place but dispatch into signals with no listeners. The
 * list keeps its own ArrayList of the items, which setItems replaces and moveItem and removeItem
 * edit in place.
 */
package yo.host.ui.location.organizer.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.locale.Translator
import yo.app.R

/**
 * The location search panel: a search field over a list of recents or suggestions, with progress,
 * messages and Retry. States: 0 idle, 1 progress, 4 location access off (search for home by name),
 * 5 home not set yet.
 */
class LocationSearchView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /** Events of the rows. */
    class ItemController {
        /**
         * A tap on a row's body fires suggestionSelected, a tap on its icon fires itemClicked, and
         * the action button fires itemAction. The menu button fires propsClicked, with that button
         * as the anchor.
         */
        @JvmField val suggestionSelected = Signal<ListItem>()
        @JvmField val propsClicked = Signal<PropsEvent>()
        @JvmField val itemClicked = Signal<ListItem>()
        @JvmField val itemAction = Signal<ListItem>()

        internal fun release() {
            // Clears the listeners of all four signals.
            listOf(suggestionSelected, itemClicked, itemAction).forEach { it.removeAll() }
            propsClicked.removeAll()
        }
    }

    /**
     * Fired by the Allow button shown in states 4 and 5.
     */
    @JvmField val onPermissionRequested = Signal<Any>()
    @JvmField val cancelSearchEvents = Signal<Any>()
    /**
     * Fires on every change of the field, including clearing and setText, but only while attached.
     */
    @JvmField val textChanged = Signal<String>()
    @JvmField val searchCancelled = Signal<Any>()
    /**
     * Fired with the field's current text by the keyboard's search action.
     */
    @JvmField val fullSearch = Signal<String>()
    @JvmField val speech = Signal<Event>()
    @JvmField val retry = Signal<Event>()

    private val itemController = ItemController()
    /**
     * Owned by the view and replaced by setItems.
     */
    private var items = ArrayList<ListItem>()
    private val adapter = Adapter()
    private var state = 0
    /**
     * Becomes false once the shown items hold any suggestion.
     */
    private var showingRecents = true
    private var attached = false
    /**
     * Gates both the layout animation in showItems and the fade in startAnimation.
     */
    private var animating = false

    private lateinit var text: EditText
    private lateinit var voice: View
    private lateinit var section: View
    private lateinit var list: RecyclerView
    private lateinit var progress: View
    private lateinit var message: TextView
    private lateinit var retryButton: View
    private lateinit var allowButton: View

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) = textChanged.dispatch(s.toString())
    }

    /**
     * The views are looked up here, so the lateinit fields must not be used before inflation
     * finishes.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        text = findViewById(R.id.search_text)
        voice = findViewById(R.id.search_voice)
        section = findViewById(R.id.suggestions_section)
        list = findViewById(R.id.search_list)
        progress = findViewById(R.id.search_progress)
        message = findViewById(R.id.search_message)
        retryButton = findViewById(R.id.search_retry)
        allowButton = findViewById(R.id.search_allow)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
    }

    fun getItemController() = itemController

    fun isAttached() = attached

    /** Starts telling the events of the field and buttons. */
    fun attach() {
        attached = true
        text.addTextChangedListener(watcher)
        // Only the search action is consumed and fires fullSearch; other actions return false, so
        // the field handles them itself.
        text.setOnEditorActionListener { _, action, _ ->
            if (action == EditorInfo.IME_ACTION_SEARCH) fullSearch.dispatch(text.text.toString())
            action == EditorInfo.IME_ACTION_SEARCH
        }
        findViewById<View>(R.id.search_back).setOnClickListener { cancelSearchEvents.dispatch(null) }
        findViewById<View>(R.id.search_clear).setOnClickListener {
            // Emptying the field runs the watcher first, so textChanged fires with "" before
            // searchCancelled.
            text.setText("")
            searchCancelled.dispatch(null)
        }
        voice.setOnClickListener { speech.dispatch(Event("speech")) }
        retryButton.setOnClickListener { retry.dispatch(Event("retry")) }
        allowButton.setOnClickListener { onPermissionRequested.dispatch(null) }
    }

    /** Stops all events and drops their listeners; the view may be attached again. */
    fun release() {
        attached = false
        // With the watcher gone, later setText calls no longer fire textChanged.
        text.removeTextChangedListener(watcher)
        text.setOnEditorActionListener(null)
        listOf(onPermissionRequested, cancelSearchEvents, searchCancelled).forEach { it.removeAll() }
        textChanged.removeAll()
        fullSearch.removeAll()
        speech.removeAll()
        retry.removeAll()
        itemController.release()
    }

    /**
     * Returns the live list; a caller's edits change what the adapter shows without notifying it.
     */
    fun getItems(): MutableList<ListItem> = items

    /**
     * Only the first row is checked, so an empty list, or a home row anywhere else, gives null.
     */
    fun getHomeItem(): ListItem? = items.firstOrNull()?.takeIf { it.isHome }

    fun isShowingRecents() = showingRecents

    /** Shows [items], in place of what the list held. */
    fun showItems(items: List<ListItem>, animate: Boolean) {
        setItems(items, true)
        // Recents plus one suggestion give false; rows that are not a LocationItem, such as ads,
        // do not count.
        showingRecents = items.none { it is LocationItem && it.isSuggestion }
        // In states 4 and 5 the message holds that state's prompt, so it stays shown.
        if (state != 4 && state != 5) message.visibility = GONE
        list.visibility = VISIBLE
        // The layout animation runs only when the caller asks for it and the view is animating.
        if (animate && animating) list.scheduleLayoutAnimation()
    }

    fun setItems(items: List<ListItem>, notify: Boolean) {
        // Copied, so later changes to the caller's list do not reach the adapter.
        this.items = ArrayList(items)
        // With notify false the adapter is not told, and the caller sends notifyItemChanged or
        // notifyItemMoved itself.
        if (notify) adapter.notifyDataSetChanged()
    }

    /** Takes [items] as the list's; the caller tells which rows changed. */
    fun updateItems(items: List<ListItem>) = setItems(items, false)

    fun clearSuggestions() = setItems(emptyList(), true)

    fun notifyItemChanged(index: Int) {
        // Indexes out of range are ignored; index 3 on a three-row list does nothing.
        if (index in items.indices) adapter.notifyItemChanged(index)
    }

    fun notifyItemMoved(from: Int, to: Int) {
        if (from in items.indices && to in items.indices) adapter.notifyItemMoved(from, to)
    }

    fun moveItem(from: Int, to: Int) {
        // For [A, B, C], moveItem(0, 2) removes A to get [B, C] and inserts it at 2, giving [B, C,
        // A]. Unlike notifyItemMoved, both indexes must already be in range.
        items.add(to, items.removeAt(from))
        adapter.notifyItemMoved(from, to)
    }

    fun removeItem(index: Int) {
        if (index !in items.indices) return
        // An index out of range returns without changing anything.
        items.removeAt(index)
        adapter.notifyItemRemoved(index)
    }

    fun getState() = state

    /**
     * setState(4), for example, hides progress, shows Allow and the location-access message.
     * setState(1) shows progress and hides the message.
     */
    fun setState(value: Int) {
        state = value
        progress.visibility = if (value == 1) VISIBLE else GONE
        // Every state change hides Retry; only showError brings it back.
        retryButton.visibility = GONE
        allowButton.visibility = if (value == 4 || value == 5) VISIBLE else GONE
        when (value) {
            4 -> showText(Translator.translate("Location access is off. Find your home by its name."))
            5 -> showText(Translator.translate("Where is your home?"))
            else -> message.visibility = GONE
        }
    }

    /**
     * Message and hint are shown the same way, and neither touches the Retry button.
     */
    fun showMessage(text: String) = showText(text)

    fun showHint(text: String) = showText(text)

    fun showError(text: String) {
        showText(text)
        retryButton.visibility = VISIBLE
    }

    private fun showText(text: String) {
        message.text = text
        message.visibility = VISIBLE
    }

    /**
     * While attached, this fires textChanged through the watcher.
     */
    fun setText(value: String) = text.setText(value)

    /** Empties the search field. */
    fun clear() = text.setText("")

    fun setVoiceEnabled(enabled: Boolean) {
        voice.visibility = if (enabled) VISIBLE else GONE
    }

    fun setPersonalizedAdsEnabled(enabled: Boolean) {}

    /**
     * The helper, for example one built with DragCallback, works on the rows of the inner list.
     */
    fun attachTouchHelper(helper: ItemTouchHelper) = helper.attachToRecyclerView(list)

    fun setAnimating(value: Boolean) {
        animating = value
    }

    fun isAnimating() = animating

    /** Hides the list section until [startAnimation] or [setOpened]. */
    fun hide() {
        // INVISIBLE keeps the section's space in the layout, whereas hideAll's GONE removes the
        // panel from it.
        section.visibility = INVISIBLE
    }

    /** Hides the whole panel. */
    fun hideAll() {
        visibility = GONE
    }

    /** Shows the list section, fading it in when animating. */
    fun startAnimation() {
        section.visibility = VISIBLE
        // When not animating, the section is only made visible.
        if (!animating) return
        section.alpha = 0f
        // Fades from fully transparent to opaque over 200 ms.
        section.animate().alpha(1f).setDuration(200)
    }

    fun setOpened(opened: Boolean) {
        section.visibility = if (opened) VISIBLE else INVISIBLE
    }

    /**
     * item is set on every bind, and DragCallback reads it to decide how the row may move.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        var item: ListItem? = null
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = items.size

        /**
         * AdItem rows get view type 1 and the ad layout; every other row gets type 0 and the
         * location layout.
         */
        override fun getItemViewType(position: Int) = if (items[position] is AdItem) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val layout = if (viewType == 1) R.layout.location_search_ad else R.layout.location_search_item
            return Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.item = item
            // Rows other than a LocationItem, such as ads, only get their holder's item set, with
            // no listeners or texts.
            if (item !is LocationItem) return
            val view = holder.itemView
            // Listeners are set on every bind, replacing the previous ones, and each captures the
            // item bound now.
            view.setOnClickListener { itemController.suggestionSelected.dispatch(item) }
            val icon = view.findViewById<ImageView>(R.id.item_icon)
            icon.visibility = if (item.iconRes == 0) GONE else VISIBLE
            if (item.iconRes != 0) icon.setImageResource(item.iconRes)
            icon.setOnClickListener { itemController.itemClicked.dispatch(item) }
            view.findViewById<TextView>(R.id.item_title).text = item.subtitle
            setText(view, R.id.item_description, item.description)
            setText(view, R.id.item_time, item.timeText)
            setText(view, R.id.item_weather, item.weather?.toString())
            // The spinner shows when either the row is busy or its weather is loading.
            view.findViewById<View>(R.id.item_progress).visibility = if (item.isBusy || item.isLoading) VISIBLE else GONE
            val action = view.findViewById<Button>(R.id.item_action)
            // The button shows only with hasAction and a non-null text, but its text and icon are
            // set either way.
            action.visibility = if (item.hasAction && item.actionText != null) VISIBLE else GONE
            action.text = item.actionText
            // An actionIcon of 0 puts no drawable at the start.
            action.setCompoundDrawablesWithIntrinsicBounds(item.actionIcon, 0, 0, 0)
            action.setOnClickListener { itemController.itemAction.dispatch(item) }
            val menu = view.findViewById<View>(R.id.item_menu)
            menu.visibility = if (item.hasMenu) VISIBLE else GONE
            menu.setOnClickListener { itemController.propsClicked.dispatch(PropsEvent(item, menu)) }
        }

        private fun setText(view: View, id: Int, value: String?) {
            val textView = view.findViewById<TextView>(id)
            textView.text = value
            // Null hides the view, while an empty string still shows it.
            textView.visibility = if (value == null) GONE else VISIBLE
        }
    }
}

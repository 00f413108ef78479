/*
 * Reads the bundled category file on a worker executor and keeps the categories that pass the last
 * OrganizerParams. It publishes them and a loading flag through two relays on the main thread.
 * load only stores the params and refresh does the reading, so load must come first for a filter
 * to apply; without it every category is kept. After release, a read that finishes later is
 * dropped instead of published.
 */
package yo.host.ui.landscape.repository

import android.os.Handler
import android.os.Looper
import app.core.relay.BehaviorRelay
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonHelper
import yo.app.R
import yo.host.Host
import yo.host.ui.landscape.OrganizerParams
import yo.host.ui.landscape.model.CategoryItem
import yo.host.ui.landscape.model.LandscapeCardItem
import yo.host.ui.landscape.viewmodel.state.category.CategoryState
import yo.host.ui.landscape.viewmodel.state.category.ItemChange
import yo.host.worker.WorkerExecutors

/**
 * Loads the landscape categories with their cards from the app's category file
 * (res/raw/landscape_categories.json), off the main thread.
 */
class CategoryLoader {
    /**
     * Changes of single cards, such as a card that goes away.
     */
    @JvmField
    val listeners = Signal<ItemChange>()
    /**
     * Null until the first refresh finishes.
     */
    private val items = BehaviorRelay<List<CategoryItem>?>(null)
    private val state = BehaviorRelay(CategoryState(false))
    private val handler = Handler(Looper.getMainLooper())
    private var params: OrganizerParams? = null
    private var released = false

    fun getItems() = items

    fun getState() = state

    /**
     * True from a refresh call until its result is posted.
     */
    fun isBusy() = state.getValue().isLoading

    fun load(params: OrganizerParams) {
        this.params = params
    }

    fun refresh() {
        // The ids are captured when refresh is called, so a later load does not change a read
        // already running.
        val ids = params?.categoryIds
        state.accept(CategoryState(true))
        WorkerExecutors.getExecutor().execute {
            // For ids ["a", "c"], only categories with id "a" or "c" stay; null keeps all, and an
            // empty list keeps none.
            val categories = read().filter { ids == null || it.id in ids }
            // Posting back to the main looper means the relays are only fed on the main thread.
            handler.post {
                // A loader released while reading publishes nothing, and its state stays as
                // release left it.
                if (released) return@post
                items.accept(categories)
                state.accept(CategoryState(false))
            }
        }
    }

    private fun read(): List<CategoryItem> {
        val text = Host.geti().context.resources.openRawResource(R.raw.landscape_categories).use { it.readBytes().decodeToString() }
        return Json.parseToJsonElement(text).jsonArray.map { element ->
            val json = element.jsonObject
            val category = CategoryItem(JsonHelper.getString(json, "id")!!, JsonHelper.getString(json, "key"))
            // A category without a "landscapes" array, or without an "id", throws on !!, as does a
            // card without an "id". A missing serverId becomes 0.
            category.items = JsonHelper.getArray(json, "landscapes")!!.map {
                val landscape = it.jsonObject
                LandscapeCardItem(
                    JsonHelper.getString(landscape, "id")!!,
                    JsonHelper.getString(landscape, "name"),
                    JsonHelper.getString(landscape, "type"),
                    JsonHelper.getInt(landscape, "serverId", 0).toLong()
                )
            }
            category
        }
    }

    fun release() {
        released = true
        items.clear()
        state.clear()
    }
}

package yo.host.ui.landscape.actionmode

import app.core.relay.BehaviorRelay
import app.core.relay.PublishRelay
import yo.host.ui.landscape.model.LandscapeCardItem
import yo.host.ui.landscape.viewmodel.state.ActionModeState
import yo.host.ui.landscape.viewmodel.state.category.ItemChange

/**
 * Selection of several cards: a long click starts it, clicks add and drop cards, and it ends when
 * nothing is left selected or the selected cards are removed.
 */
class ActionModeController {
    @JvmField
    val itemChanges = PublishRelay<ItemChange>()
    private val actionModeState = BehaviorRelay<ActionModeState?>(null)
    /**
     * The linked map keeps the click order for the published selection and maps each card to its
     * list index.
     */
    private val selected = LinkedHashMap<LandscapeCardItem, Int>()

    fun getActionModeState() = actionModeState

    private fun publish() = actionModeState.accept(ActionModeState(selected.isNotEmpty(), selected.keys.toList()))

    fun startSelection(index: Int, item: LandscapeCardItem) {
        selected.clear()
        toggleItemSelection(index, item)
    }

    fun toggleItemSelection(index: Int, item: LandscapeCardItem) {
        // A second click on the same card drops it; when the last card is dropped, the published
        // state turns inactive.
        if (selected.remove(item) == null) selected[item] = index
        publish()
    }

    /**
     * Drops the selected cards from the list.
     */
    fun removeSelected() {
        // Highest index first, so that removing one card does not shift the indexes of those still
        // to go; for example, 2 and 5 go out as 5, then 2.
        val removed = selected.entries.sortedByDescending { it.value }
        selected.clear()
        // The inactive state is published before the removals.
        publish()
        for ((item, index) in removed) itemChanges.accept(ItemChange.remove(index, item))
    }

    fun onCleared() {
        itemChanges.clear()
        actionModeState.clear()
    }
}

/*
 * Describes one card change at a list position; update builds it with removed false and remove
 * with removed true.
 */
package yo.host.ui.landscape.viewmodel.state.category

import yo.host.ui.landscape.model.LandscapeCardItem

/**
 * A card at a position changed, or went away.
 */
class ItemChange(@JvmField val position: Int, @JvmField val item: LandscapeCardItem, @JvmField val removed: Boolean) {
    companion object {
        fun update(position: Int, item: LandscapeCardItem) = ItemChange(position, item, false)

        /**
         * ActionModeController sends removals highest position first.
         */
        fun remove(position: Int, item: LandscapeCardItem) = ItemChange(position, item, true)
    }
}

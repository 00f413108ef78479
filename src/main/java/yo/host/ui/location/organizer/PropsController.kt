/*
 * Builds a popup menu for a location row, with items that depend on the row's flags, and
 * dispatches the chosen item id together with the row as a MenuAction on events. Only one popup is
 * kept, so opening another dismisses the previous one.
 */
package yo.host.ui.location.organizer

import android.app.Activity
import android.view.View
import android.widget.PopupMenu
import rs.lib.mp.event.Signal
import rs.lib.mp.locale.Translator
import yo.host.ui.location.organizer.view.LocationItem

/**
 * The menu of a location row; the choice is dispatched on [events].
 */
class PropsController {
    @JvmField
    val events = Signal<MenuAction>()

    private var popup: PopupMenu? = null

    fun open(activity: Activity, anchor: View, item: LocationItem) {
        close()
        // a menu closed without a choice leaves its listener behind
        events.removeAll()
        val menu = PopupMenu(activity, anchor)
        // A home row gets only id 0 besides Properties; other rows may get 1, 3 and 4, and
        // Properties (id 2) is added to every menu.
        if (item.isHome) {
            menu.menu.add(0, 0, 0, Translator.translate("Change \"Home\""))
        } else {
            if (item.isDeletable) menu.menu.add(0, 1, 0, Translator.translate("Delete"))
            menu.menu.add(0, 3, 0, Translator.translate("Make \"Home\""))
            if (item.isRecent) {
                // Only recents offer favorites, and the label follows isFavorite.
                menu.menu.add(0, 4, 0, Translator.translate(if (item.isFavorite) "Remove from favorites" else "Add to favorites"))
            }
        }
        menu.menu.add(0, 2, 0, Translator.translate("Properties"))
        menu.setOnMenuItemClickListener {
            events.dispatch(MenuAction(it.itemId, item))
            true
        }
        menu.show()
        popup = menu
    }

    fun close() {
        popup?.dismiss()
        popup = null
    }
}

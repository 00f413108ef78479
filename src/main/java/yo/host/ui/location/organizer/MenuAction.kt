package yo.host.ui.location.organizer

import yo.host.ui.location.organizer.view.LocationItem

/** A choice from a row's menu. */
class MenuAction(val id: Int, val item: LocationItem)

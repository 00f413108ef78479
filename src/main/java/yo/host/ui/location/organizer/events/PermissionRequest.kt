package yo.host.ui.location.organizer.events

import platform.activity.PermissionCallback

/** Asks the host to request [permissions] and hand the grants to [callback]. */
class PermissionRequest(val permissions: Array<String>, val callback: PermissionCallback)

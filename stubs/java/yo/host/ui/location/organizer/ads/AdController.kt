package yo.host.ui.location.organizer.ads

import rs.lib.mp.event.Signal

/**
 * Stand-in for the in-list ad of the location search: the ad service is not part of this build, so
 * nothing is ever loaded and [events] never fires.
 */
class AdController {
    @JvmField
    val events = Signal<Any>()

    fun isLoaded(): Boolean = false

    fun load() {
    }

    fun destroy() {
    }
}

package yo.host.ui.landscape.viewmodel.state

import android.os.Bundle

/**
 * A screen to open for a result.
 */
class ActivityTransitionState {
    @JvmField
    var requestCode = 0

    @JvmField
    var args: Bundle? = null
}

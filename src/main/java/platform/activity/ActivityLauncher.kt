package platform.activity

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal

/**
 * Starts activities for a result. The host hands every result on to [onActivityResult]: the result of
 * [launch] goes to [onResult] with the args given to launch, a result for a registered request code to
 * its listener.
 */
class ActivityLauncher {
    @JvmField
    val onResult = Signal<ActivityResult>()

    private val listeners = HashMap<Int, EventListener<ActivityResult>>()
    /**
     * Only the args of the latest launch are kept, so a second launch before the first result
     * replaces them.
     */
    private var args: Array<out Any?> = emptyArray()

    fun launch(fragment: Fragment, intent: Intent, vararg args: Any?) {
        this.args = args
        fragment.startActivityForResult(intent, REQUEST_CODE)
    }

    fun launchForResult(requestCode: Int, fragment: Fragment, intent: Intent) {
        fragment.startActivityForResult(intent, requestCode)
    }

    fun register(requestCode: Int, listener: EventListener<ActivityResult>) {
        // There is one listener per code; registering again replaces it.
        listeners[requestCode] = listener
    }

    /**
     * @return true when the result was one of this launcher's
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val ok = resultCode == Activity.RESULT_OK
        // Request code 1 always goes to onResult, so a listener registered under 1 is never
        // reached.
        if (requestCode == REQUEST_CODE) {
            // The spread copies args, so receivers get their own array.
            onResult.dispatch(ActivityResult(ok, data, arrayOf(*args)))
            return true
        }
        val listener = listeners[requestCode] ?: return false
        // Registered listeners get no args.
        listener.onEvent(ActivityResult(ok, data, emptyArray()))
        return true
    }

    class ActivityResult(@JvmField val isOk: Boolean, @JvmField val data: Intent?, @JvmField val args: Array<Any?>)

    companion object {
        const val REQUEST_CODE = 1
    }
}

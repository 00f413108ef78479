/*
 * Builds an alert dialog whose single positive button calls whichever listener is held when it is
 * clicked.
 */
package yo.host.view.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

/**
 * A message dialog with one button, which calls the listener set.
 */
class DialogBuilder(private val activity: Activity) {
    private var listener: (() -> Unit)? = null

    /**
     * The listener is read at click time, so setListener works before or after build. With no
     * listener set, a click only closes the dialog.
     */
    fun build(title: String, message: String, buttonText: String): Dialog =
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonText) { _, _ -> listener?.invoke() }
            .create()

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }
}

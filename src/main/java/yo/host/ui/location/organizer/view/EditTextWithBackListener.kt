package yo.host.ui.location.organizer.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * A text field that reports the back key pressed while the keyboard is up.
 */
class EditTextWithBackListener(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    interface ImeBackListener {
        /**
         * @return true when the back press is consumed
         */
        fun onImeBack(editText: EditTextWithBackListener?, text: String?): Boolean
    }

    private var imeBackListener: ImeBackListener? = null

    fun setOnEditTextImeBackListener(listener: ImeBackListener) {
        imeBackListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key's release is reported, so one press calls the listener once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            val listener = imeBackListener
            // When the listener does not consume it, back goes on as usual.
            if (listener != null && listener.onImeBack(this, text.toString())) {
                return true
            }
        }
        return super.onKeyPreIme(keyCode, event)
    }
}

/*
 * Finds the views of comment rows and the reply box by id, and shows short messages. Each lookup
 * helper reads one id from a Groupie holder's root and returns it as the declared type.
 * CommentBinding looks up the reply box's views once, when it is built.
 */
package app.comments.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.view.ext.setVisibleOrGone
import com.xwray.groupie.ViewHolder
import yo.app.R
import yo.host.ui.location.organizer.view.EditTextWithBackListener

fun messageView(holder: ViewHolder): TextView = holder.root.findViewById(R.id.message)

fun moreButton(holder: ViewHolder): TextView = holder.root.findViewById(R.id.more)

fun progressView(holder: ViewHolder): View = holder.root.findViewById(R.id.progress)

fun nameView(holder: ViewHolder): TextView = holder.root.findViewById(R.id.name)

fun buttonView(holder: ViewHolder): View = holder.root.findViewById(R.id.button)

fun replyView(holder: ViewHolder): TextView = holder.root.findViewById(R.id.reply)

/**
 * Hides with GONE, so a hidden view takes no space in the layout.
 */
fun setVisible(view: View, visible: Boolean) = view.setVisibleOrGone(visible)

/**
 * Only VISIBLE counts; INVISIBLE and GONE both give false.
 */
fun isVisible(view: View) = view.visibility == View.VISIBLE

/**
 * The views of the reply box (layout comment_input_view).
 */
class CommentBinding(view: ViewGroup) {
    val progressBar: View = view.findViewById(R.id.progress)
    val sendButton: View = view.findViewById(R.id.button)
    val input: EditTextWithBackListener = view.findViewById(R.id.editor)
    val overlay: View = view.findViewById(R.id.overlay)
    val replyToLabel: TextView = view.findViewById(R.id.reply_to_label)
    val replyToText: View = view.findViewById(R.id.reply_to_text)
    val inputContainer: View = view.findViewById(R.id.input_container)
}

class ShowMessageListener(private val activity: FragmentActivity) : (String) -> Unit {
    /**
     * Each message shows as a short toast on the activity.
     */
    override fun invoke(message: String) = Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
}

/**
 * Login errors are shown in the same way, as a short toast.
 */
typealias LoginErrorListener = ShowMessageListener

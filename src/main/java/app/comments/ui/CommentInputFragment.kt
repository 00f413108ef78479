/*
 * Runs the comment input bar and uses a CommentsViewModel shared at activity scope. setupViews
 * connects the view model callbacks and the widgets. The view model's load state then drives the
 * progress bar, the send button and the input, and closes the input on success. showReplyTo opens
 * the input for a chosen comment and records it as the reply target, which the send button posts
 * to. replyActive marks a freshly opened input so the first keyboard back is handled differently.
 * The callbacks are cleared in onDestroyView.
 */
package app.comments.ui

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.comments.model.CommentItem
import app.comments.model.CommentsViewModel
import yo.host.ui.landscape.view.state.LoadState
import yo.host.ui.location.organizer.view.EditTextWithBackListener

public class CommentInputFragment: Fragment() {
   /**
    * Assigned only in setupViews; any access before that throws
    * UninitializedPropertyAccessException.
    */
   private lateinit var binding: CommentBinding
   private var viewModel: CommentsViewModel? = null
   /**
    * Set by showReplyTo; the send click throws IllegalStateException if it is still null.
    */
   private var replyTarget: CommentItem? = null
   /**
    * Set by showReplyTo and cleared by hideInput or by the first keyboard back press after
    * opening.
    */
   private var replyActive = false

   override fun onDestroyView() {
      // Clears the callbacks so a view model that outlives this view does not touch a destroyed
      // binding.
      viewModel?.onStateChanged = null
      viewModel?.onCommentSelected = null
      super.onDestroyView()
   }

   fun setupViews(view: ViewGroup) {
      val activity = checkNotNull(activity)
      // Scoped to the activity, so other fragments of the same activity get the same instance.
      viewModel = ViewModelProviders.of(activity).get(CommentsViewModel::class.java)
      // Callback is registered before the binding is assigned below, so it must not fire
      // until setupViews has returned.
      viewModel?.onStateChanged = { status ->
         val busy = status == LoadState.PROGRESS
         setVisible(binding.progressBar, busy)
         setVisible(binding.sendButton, !busy)
         binding.input.isEnabled = !busy

         if (status == LoadState.SUCCESS) {
            hideInput()
         }

         if (status == LoadState.ERROR) {
            Toast.makeText(activity, "Error", Toast.LENGTH_LONG).show()
         }
      }

      // A comment selected in the view model opens this input with a translated "Reply to" label
      // formatted with the author.
      viewModel?.onCommentSelected = { comment ->
         val replyToString = rs.lib.mp.locale.Translator.format("Reply to {0}", comment.author)
         showReplyTo(comment, replyToString)
      }

      binding = CommentBinding(view)
      binding.input.onFocusChangeListener = object: View.OnFocusChangeListener {
         override fun onFocusChange(element: View?, has: Boolean) {
            var color = Color.parseColor("#00000000")
            // The overlay is dimmed while the input has focus or a send is in progress, and
            // touches on it are routed to consumeBackPress. Otherwise it is made fully
            // transparent.
            if (has || isVisible(binding.progressBar)) {
               color = Color.parseColor("#66000000")
               binding.overlay.setOnTouchListener(object: View.OnTouchListener {
                  override fun onTouch(v: View, event: MotionEvent): Boolean {
                     return consumeBackPress()
                  }
               })
            }
            binding.overlay.setBackgroundColor(color)
         }
      }
      binding.input.addTextChangedListener(object: TextWatcher {
         override fun afterTextChanged(s: Editable?) {
         }
 
         override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
         }
 
         override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            if (text == null) return
            // Send is enabled only for text with non-whitespace content; "  " trims to length 0
            // and disables it.
            binding.sendButton.isEnabled = text.trim().length > 0
         }
      })

      binding.input.setOnEditTextImeBackListener(object: EditTextWithBackListener.ImeBackListener {
         override fun onImeBack(editText: EditTextWithBackListener?, text: String?): Boolean {
            // While replyActive is set, a back press only clears the flag and returns false. The
            // next back press hides the input and returns true.
            if (replyActive) {
               replyActive = false
               return false
            }
            hideInput()
            return true
         }
      })

      binding.sendButton.setOnClickListener {
         val text = binding.input.text
         val comment = text?.trim().toString()
         // Sends the trimmed text as a reply to the current reply target.
         viewModel?.replyToComment(comment, checkNotNull(replyTarget))
      }
      val text = binding.input.text
      // Sets the initial enabled state from whatever text is already in the field.
      binding.sendButton.isEnabled = text != null && text.length > 0
   }

   /**
    * The label and text rows are shown only for a non-empty text. The input is cleared and
    * focused, the keyboard is requested implicitly, and replyActive is set.
    */
   fun showReplyTo(comment: CommentItem, text: String?) {
      val context = checkNotNull(context)
      this.replyTarget = comment
      val visible = !(text == null || text.length == 0)
      setVisible(binding.replyToLabel, visible)
      setVisible(binding.replyToText, visible)
      if (visible) {
         binding.replyToLabel.text = text
      }
      binding.inputContainer.visibility = View.VISIBLE
      binding.input.setText("")
      binding.input.requestFocus()
      binding.input.hint = rs.lib.mp.locale.Translator.translate("Add a comment")
      val m = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      m.showSoftInput(binding.input, InputMethodManager.SHOW_IMPLICIT)
      replyActive = true
   }

   private fun consumeBackPress(): Boolean {
      // While a send is in progress the event is always consumed, so the input cannot be dismissed
      // mid-request.
      if (isVisible(binding.progressBar)) {
         return true
      }
      if (binding.inputContainer.visibility == View.VISIBLE) {
         hideInput()
         return true
      }
      return false
   }

   /**
    * Undoes showReplyTo: clears focus, hides the keyboard through the field's window token, hides
    * the container, makes the overlay transparent and clears replyActive.
    */
   private fun hideInput() {
      binding.input.clearFocus()
      val imm = binding.input.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.hideSoftInputFromWindow(binding.input.windowToken, 0)
      binding.inputContainer.visibility = View.GONE
      binding.overlay.setBackgroundColor(Color.parseColor("#00000000"))
      replyActive = false
   }
}

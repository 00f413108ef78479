/*
 * Provides the comment entry box and its sign-in controls. bindViews finds the views, wires
 * CommentsViewModel and SignInViewModel to each other and to this fragment, and must run before
 * any other method because it sets the lateinit fields. The first tap on send only fades in the
 * hidden editor. Later taps, and the keyboard's send action, pass the trimmed text to the view
 * model, whose submit-state callback then locks, unlocks or clears the editor. The login button
 * shows only when login is enabled by LibFlags and the view model reports logout as not visible.
 */
package app.comments.ui

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.view.ext.setVisibleOrGone
import rs.lib.mp.LibFlags
import rs.lib.mp.locale.Translator as Translations
import yo.app.R
import app.comments.model.CommentsViewModel
import yo.comments.model.SignInViewModel
import yo.host.Host
import yo.host.ui.landscape.view.state.LoadState
import yo.lib.ui.animation.FadeIn

/**
 * Comments.
 */
class CommentEditFragment: Fragment() {

    /**
     * Stays null until the end of bindViews, so until then a login click or an activity result
     * does nothing here; onDestroyView disposes it.
     */
    private var loginHelper: SignInViewModel? = null
    private lateinit var rootView : View
    private lateinit var login: Button
    private lateinit var viewModel: CommentsViewModel
    private lateinit var send: View
    private lateinit var editor: EditText
    /**
     * Turns true only when LibFlags.loginEnabled is set; otherwise the login button stays gone
     * whatever the view model reports.
     */
    private var loginAllowed = false

    /**
     * While the editor is GONE, a tap only reveals it. Send stays disabled during the fade so a
     * second tap cannot submit half-shown input. Once the fade ends, the editor gets focus.
     */
    private fun sendOrLogin() {
        if (editor.visibility == View.GONE) {
            val animation = FadeIn(editor)
            animation.onStart.add {
                send.isEnabled = false
            }

            animation.onFinish.add {
                send.isEnabled = true
                focusEditor()
            }

            animation.start()
        } else {
            submitComment()
        }
    }

    /**
     * Leading and trailing whitespace is dropped, so " hi " is sent as "hi" and whitespace-only
     * text is ignored without hiding the keyboard.
     */
    private fun submitComment() {
        val text = editor.text.trim().toString()
        if (text.isNotEmpty()) {
            hideKeyboard()
            viewModel.submitComment(text)
        }
    }

    private fun focusEditor() {
        editor.requestFocus()
        showKeyboard()
        // The listener is set again on every focus. Returning false lets the keyboard also run its
        // own handling of the action.
        editor.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                submitComment()
            }
            false
        }
    }

    private fun showKeyboard() {
        // A fragment detached before the fade ends has no context, so the keyboard call is skipped.
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        inputMethodManager.showSoftInput(editor, 0)
    }

    private fun hideKeyboard() {
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(editor.windowToken, 0)
    }

    /**
     * Send stays disabled for blank text even when value is true. bindViews passes the negated
     * login visibility, so input is locked while the login UI is shown.
     */
    fun setInputEnabled(value: Boolean) {
        send.isEnabled = value && editor.text.trim().isNotEmpty()
        editor.isEnabled = value
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When the sign-in helper consumes the result, the fragment's default handling is skipped.
        if (loginHelper?.onActivityResult(requestCode, resultCode, data) == true) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        loginHelper?.dispose()
        super.onDestroyView()
    }

    fun bindViews(view: View) {
        rootView = view

        val sunImageView = rootView.findViewById<ImageView>(R.id.image)

        login = rootView.findViewById(R.id.login)
        login.setOnClickListener { loginHelper?.login() }

        val activity = activity ?: return
        viewModel = ViewModelProviders.of(activity).get(CommentsViewModel::class.java)
        viewModel.setOnShowMessage(ShowMessageListener(activity))
        val viewModelActivity = this.activity ?: throw IllegalStateException("Required value was null.")
        val loginHelper = ViewModelProviders.of(viewModelActivity).get(SignInViewModel::class.java)
        loginHelper.setLoginProvider(Host.getInstance().loginAccess.getLoginProvider(activity))
        loginHelper.setOnError(LoginErrorListener(activity))
        loginHelper.setOnLoginVisibilityChanged { value -> setInputEnabled(!value) }
        loginHelper.setOnSignInSuccess { user -> user?.let { viewModel.onSignInSuccess(it) } }
        viewModel.setOnSignInRequired { loginHelper.login() }
        loginHelper.setOnRefresh { viewModel.refreshUpdatedItems() }
        loginHelper.setStartActivityForResult { intent, code -> startActivityForResult(intent, code) }
        viewModel.setOnDataReady { loginHelper.logout() }
        if (LibFlags.loginEnabled) {
            loginAllowed = true
        }

        // The observer handles later changes, and the next two lines apply the current value at
        // once, with a null value counted as not visible.
        viewModel.isLogoutVisible.observe(this, Observer {
            login.setVisibleOrGone(loginAllowed && !it)
        })

        val logoutVisible = viewModel.isLogoutVisible.value ?: false
        login.setVisibleOrGone(loginAllowed && !logoutVisible)

        // PROGRESS locks the editor while a comment is sent. ERROR unlocks it and keeps the text
        // for another try. Every other state counts as success and empties and unfocuses the
        // editor.
        viewModel.setOnSubmitStateChanged {
            when (it) {
                LoadState.PROGRESS -> editor.isEnabled = false
                LoadState.ERROR -> editor.isEnabled = true
                else -> {
                    editor.isEnabled = true
                    editor.text.clear()
                    editor.clearFocus()
                }
            }
        }

        send = rootView.findViewById(R.id.button)
        send.setOnClickListener { sendOrLogin() }
        // Send starts disabled and is enabled only by the text watcher once the trimmed text is
        // non-empty.
        send.isEnabled = false

        editor = rootView.findViewById(R.id.editor)
        editor.hint = Translations.get("Add a comment")
        editor.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    // Recomputed on every edit, so typing "  " keeps send disabled and typing "a"
                    // enables it.
                    send.isEnabled = it.trim().isNotEmpty()
                }
            }
        })
        // The local helper is captured by the lambdas above, and the field is set last, so the
        // fragment's own uses of it work only after binding completes.
        this.loginHelper = loginHelper
    }
}

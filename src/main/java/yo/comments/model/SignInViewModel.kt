/*
 * The view supplies a login provider and callbacks through the setters, and each callback is
 * skipped while unset. login hands the provider's sign-in intent to the view to start.
 * onActivityResult takes the returned auth code through the token exchange on the IO dispatcher
 * and reports back on the main thread. dispose drops the callbacks, while the scope lives on until
 * onCleared.
 */
package yo.comments.model

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModel
import app.comments.model.CommentsRepository
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import yo.comments.api.commento.model.Commenter
import yo.comments.google.auth.GoogleWebClient
import yo.host.login.LoginProvider

/**
 * Signs in to the comment server with a Google account: the sign-in screen gives an auth code, the
 * token endpoint swaps it for an access token, and the comment server takes that for a commenter.
 */
class SignInViewModel : ViewModel() {
    /**
     * MainScope runs on the main dispatcher, so the callbacks after withContext run on the main
     * thread. It is not tied to the ViewModel, hence the cancel in onCleared.
     */
    private val scope = MainScope()
    private val repository by lazy { CommentsRepository() }
    private var loginProvider: LoginProvider? = null
    private var onError: ((String) -> Unit)? = null
    private var onLoginVisibilityChanged: ((Boolean) -> Unit)? = null
    private var onSignInSuccess: ((Commenter?) -> Unit)? = null
    private var onRefresh: (() -> Unit)? = null
    private var startActivityForResult: ((Intent, Int) -> Unit)? = null

    fun setLoginProvider(provider: LoginProvider) {
        loginProvider = provider
    }

    fun setOnError(listener: (String) -> Unit) {
        onError = listener
    }

    fun setOnLoginVisibilityChanged(listener: (Boolean) -> Unit) {
        onLoginVisibilityChanged = listener
    }

    fun setOnSignInSuccess(listener: (Commenter?) -> Unit) {
        onSignInSuccess = listener
    }

    fun setOnRefresh(listener: () -> Unit) {
        onRefresh = listener
    }

    fun setStartActivityForResult(listener: (Intent, Int) -> Unit) {
        startActivityForResult = listener
    }

    fun login() {
        // Without a provider nothing starts; REQUEST_SIGN_IN lets onActivityResult recognise the
        // result.
        val provider = loginProvider ?: return
        startActivityForResult?.invoke(provider.getSignInIntent(), REQUEST_SIGN_IN)
    }

    fun logout() {
        loginProvider?.signOut()
        onLoginVisibilityChanged?.invoke(true)
    }

    /**
     * @return true when the result is the sign-in screen's
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returning false leaves results of other requests to the caller.
        if (requestCode != REQUEST_SIGN_IN) return false
        // Without a provider, the result is still claimed but ignored.
        val provider = loginProvider ?: return true
        // A cancelled screen, or a result without an auth code, takes the error path.
        val code = if (resultCode == Activity.RESULT_OK) provider.getAuthCode(data) else null
        if (code == null) {
            onError?.invoke("Sign-in failed")
            return true
        }
        scope.launch {
            val commenter = withContext(Dispatchers.IO) {
                try {
                    val token = GoogleWebClient().requestToken(provider.clientId, provider.clientSecret, code)
                    // A missing token or access token yields null and is reported as a failed
                    // sign-in, as is an IOException.
                    token?.accessToken?.let { repository.signInWithGoogle(it) }
                } catch (e: IOException) {
                    null
                }
            }
            if (commenter == null) {
                onError?.invoke("Sign-in failed")
                return@launch
            }
            // On success the login control hides, the commenter is passed on and the view
            // refreshes, in that order.
            onLoginVisibilityChanged?.invoke(false)
            onSignInSuccess?.invoke(commenter)
            onRefresh?.invoke()
        }
        return true
    }

    /**
     * Forgets the callbacks of the view that goes away.
     */
    fun dispose() {
        onError = null
        onLoginVisibilityChanged = null
        onSignInSuccess = null
        onRefresh = null
        startActivityForResult = null
    }

    override fun onCleared() {
        scope.cancel()
    }

    companion object {
        const val REQUEST_SIGN_IN = 9001
    }
}

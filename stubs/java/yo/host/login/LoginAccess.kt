// Stand-in for Google sign-in (Play services), which is not rebuilt. The sign-in screen is an intent
// that nothing on this machine answers; whoever answers it (a test) returns an auth code in the
// extra "code", which the app swaps for a token at the token endpoint's replacement in stubs/server.
package yo.host.login

import android.content.Intent
import androidx.fragment.app.FragmentActivity

class LoginAccess {
    fun getLoginProvider(activity: FragmentActivity) = LoginProvider()
}

class LoginProvider {
    val clientId = "stub-client"
    val clientSecret = "stub-secret"

    fun getSignInIntent() = Intent(ACTION_SIGN_IN)

    fun getAuthCode(data: Intent?): String? = data?.getStringExtra(EXTRA_CODE)

    fun signOut() {
    }

    companion object {
        const val ACTION_SIGN_IN = "yo.host.login.SIGN_IN"
        const val EXTRA_CODE = "code"
    }
}

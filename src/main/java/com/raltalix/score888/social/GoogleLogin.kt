/*
 * Runs Google sign-in for the main activity and turns it into a redirect under the google social
 * path. init builds the client, so it must run before onLogin, onLogout or revokeAccess. The
 * result launcher is registered when the object is constructed. onLogin reuses the last signed-in
 * account or launches the sign-in intent, whose result returns through the launcher. requestMe
 * exchanges the account's server auth code for an access token on a background thread through
 * MyWebApiService. It then passes the encoded token to callRedirectUrl.
 */
package com.raltalix.score888.social

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.raltalix.score888.MainActivity
import com.raltalix.score888.MyWebApiService
import com.raltalix.score888.R
import java.net.URLEncoder

class GoogleLogin(val mainActivity: MainActivity) {
    /**
     * Assigned in init; any use before init throws UninitializedPropertyAccessException.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient

    fun init() {
        // requestServerAuthCode is required for getServerAuthCode()
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(mainActivity.getString(R.string.google_client_id))
                .requestId()
                .requestEmail()
                .build()

        mGoogleSignInClient = GoogleSignIn.getClient(mainActivity, gso)
    }

    fun onLogin() {
        // A cached account skips the sign-in screen. If it carries no server auth code, requestMe
        // signs out and calls onLogin again. That second call then finds no last signed-in account
        // and launches the intent.
        val account = GoogleSignIn.getLastSignedInAccount(mainActivity)
        if (account != null) {
            requestMe(account)
        }
        else {
            val signInIntent = mGoogleSignInClient.signInIntent
            resultLauncher.launch(signInIntent)
        }
    }

    /**
     * Signing out clears only the local account. A failed sign-out is silent, since only success
     * is logged.
     */
    fun onLogout() {
        mGoogleSignInClient.signOut()
            .addOnCompleteListener(mainActivity) { task ->
                if (task.isSuccessful) {
                    Log.d("signOut isSuccessful", "")
                }
            }
    }

    /**
     * Unlike onLogout, this also removes the app's granted access, so the next sign-in asks for
     * consent again.
     */
    fun revokeAccess() {
        mGoogleSignInClient.revokeAccess()
            .addOnCompleteListener(mainActivity) { task ->
                if (task.isSuccessful) {
                    Log.d("revokeAccess isSuccessful", "")
                }
            }
    }

    private fun requestMe(account: GoogleSignInAccount) {
        try {
            val serverAuthCode = account.serverAuthCode

            // The code exists only because init requested it. Without it, the account is signed
            // out and sign-in starts again once the sign-out completes.
            serverAuthCode?.run {
                // The exchange runs on a new thread, one per call, so the network request does not
                // block the main thread.
                Thread {
                    val myWebApiService = MyWebApiService()
                    myWebApiService.getGoogleAccessToken(mainActivity, serverAuthCode) {
                        // The string "400" from the exchange marks a failed code exchange and
                        // triggers a fresh sign-out and, once it completes, sign-in. Any other value
                        // is used as the access token.
                        if (it == "400") {
                            mGoogleSignInClient.signOut().addOnCompleteListener(mainActivity) { onLogin() }
                        }
                        else {
                            val accessToken = it
                            mainActivity.callRedirectUrl("/social/google?accessToken="+URLEncoder.encode(accessToken, "UTF-8"))
                        }
                    }
                }.start()
            } ?: run {
                mGoogleSignInClient.signOut().addOnCompleteListener(mainActivity) { onLogin() }
            }
        }
        catch (e: ApiException) {
            Log.w("failed", "signInResult:failed code=" + e.statusCode)
        }
    }

    /**
     * registerForActivityResult must be called before the activity is started, so this object has
     * to be constructed early in the activity's lifecycle.
     */
    private val resultLauncher = mainActivity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            RESULT_OK -> {
                val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)

                // getResult rethrows a failed sign-in as ApiException, which is logged.
                try {
                    val account = task.getResult(ApiException::class.java)
                    // A null account from getResult produces neither a redirect nor a log entry.
                    account?.run {
                        requestMe(account)
                    }
                } catch (e: ApiException) {
                    Log.w("failed", "signInResult:failed code=" + e.statusCode)
                }
            }
            RESULT_CANCELED -> {
                // The intent may be null on cancel; the log line then shows the text null as the
                // status.
                val signInResult = result.data?.run {
                    Auth.GoogleSignInApi.getSignInResultFromIntent(this)
                }

                Log.e("OAuthGoogleLogin", "${signInResult?.status}")
            }
            else -> {
                Log.e("OAuthGoogleLogin", "")
            }
        }
    }
}

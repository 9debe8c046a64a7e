/*
 * Hands a Facebook access token to the main activity's callRedirectUrl under the facebook social
 * path, URL-encoded as a query parameter. onLogin uses the current token if it has not expired.
 * Otherwise it creates a callback manager and installs a click listener on the given button. That
 * listener starts a read-permission login and registers this object for the result. A click is
 * then posted. onSuccess, and an onCancel that still finds a valid token, lead to the same
 * redirect; errors are only logged.
 */
package com.raltalix.score888.social

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.raltalix.score888.MainActivity
import java.net.URLEncoder

/**
 * Receives login results because onLogin's click listener registers this object as the
 * FacebookCallback.
 */
class FbLogin(private val mainActivity: MainActivity) : FacebookCallback<LoginResult> {
    /**
     * Assigned only on onLogin's not-logged-in branch, before the listener that reads it is set.
     */
    private lateinit var fbCallbackManager: CallbackManager

    override fun onSuccess(result: LoginResult) {
        requestMe(result.accessToken)
    }

    override fun onCancel() {
        Log.e("FacebookCallback", "onCancel")
        val accessToken = AccessToken.getCurrentAccessToken()
        // A cancelled login can still leave an unexpired current token, which is then used as if
        // the login had succeeded.
        val isLoggedIn = accessToken != null && accessToken.isExpired.not()
        if (isLoggedIn) {
            Log.e("requestMe", "isLoggedIn")
            requestMe(accessToken)
        }
    }

    override fun onError(error: FacebookException) {
        Log.e("FacebookCallback", "error")
    }

    fun onLogin(fbLoginButton: LoginButton) {
        val accessToken = AccessToken.getCurrentAccessToken()
        val isLoggedIn = accessToken != null && accessToken.isExpired.not()
        if (isLoggedIn) {
            Log.d("requestMe", "isLoggedIn")
            requestMe(accessToken)
        }
        else {
            //로그인을 한 상태가 아니면 아래 로직 실행
            //콜백 매니저 생성
            fbCallbackManager = CallbackManager.Factory.create()

            fbLoginButton.setOnClickListener {
                LoginManager.getInstance().run {
                    //로그인 시도
                    logInWithReadPermissions(mainActivity, fbCallbackManager, arrayListOf("public_profile", "email"))
                    //로그인 결과 확인
                    registerCallback(fbCallbackManager, this@FbLogin)
                }
            }

            // A zero delay still defers the click until the current main-thread work finishes,
            // after the listener is in place.
            Handler(Looper.getMainLooper()).postDelayed({
                fbLoginButton.performClick()  //클릭한 것 처럼 위 리스너 실행
            }, 0)
        }
    }

    fun onLogout() {
        val accessToken = AccessToken.getCurrentAccessToken()
        val isLoggedIn = accessToken != null && accessToken.isExpired.not()
        if (isLoggedIn) {
            LoginManager.getInstance().logOut()
        }
    }

    private fun requestMe(token: AccessToken?) {
        val accessToken = token?.token
        mainActivity.callRedirectUrl("/social/facebook?accessToken="+URLEncoder.encode(accessToken, "UTF-8"))
    }
}

// Stand-in for the Facebook SDK's LoginManager and LoginResult: the login hands out only FacebookStub.loginToken.
package com.facebook.login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookStub

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    /** The dialog's answer reaches the callback registered on callbackManager, posted to the main looper. */
    fun logInWithReadPermissions(activity: Activity, callbackManager: CallbackManager, permissions: Collection<String>) {
        Log.d("LoginManager", "logIn $permissions")
        Handler(Looper.getMainLooper()).post {
            val callback = callbackManager.loginCallback ?: return@post
            val token = FacebookStub.loginToken
            if (token != null) {
                FacebookStub.currentToken = token
                callback.onSuccess(LoginResult(token))
            } else {
                callback.onCancel()
            }
        }
    }

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        callbackManager.loginCallback = callback
    }

    fun logOut() {
        FacebookStub.currentToken = null
    }

    companion object {
        private val instance = LoginManager()

        fun getInstance() = instance
    }
}

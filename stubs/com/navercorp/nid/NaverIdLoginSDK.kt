// Stand-in for the Naver login SDK's NaverIdLoginSDK: authenticate answers synchronously with NaverStub.loginToken.
package com.navercorp.nid

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.navercorp.nid.oauth.NidOAuthErrorCode
import com.navercorp.nid.oauth.NidOAuthLoginState
import com.navercorp.nid.oauth.OAuthLoginCallback

object NaverIdLoginSDK {
    fun initialize(context: Context, clientId: String, clientSecret: String, clientName: String) {
        NaverStub.clientId = clientId
        NaverStub.clientSecret = clientSecret
        NaverStub.clientName = clientName
    }

    /** Launches nothing: onSuccess with the test-set token stored, else onFailure as a user cancel. */
    fun authenticate(activity: Activity, launcher: ActivityResultLauncher<Intent>, callback: OAuthLoginCallback) {
        val token = NaverStub.loginToken
        if (token != null) {
            NaverStub.accessToken = token
            NaverStub.lastError = NidOAuthErrorCode.NONE
            callback.onSuccess()
        } else {
            NaverStub.lastError = NidOAuthErrorCode.CLIENT_USER_CANCEL
            callback.onFailure(-1, NaverStub.lastError.code)
        }
    }

    fun getAccessToken() = NaverStub.accessToken

    /**
     * Never yields NEED_INIT, even before initialize is called, unlike the Naver SDK, which
     * reports it for a client that is not initialized.
     */
    fun getState() = if (NaverStub.accessToken != null) NidOAuthLoginState.OK else NidOAuthLoginState.NEED_LOGIN

    fun logout() {
        NaverStub.accessToken = null
    }

    fun getLastErrorCode() = NaverStub.lastError

    fun getLastErrorDescription() = NaverStub.lastError.code
}

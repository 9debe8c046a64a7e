// Stand-in for the Kakao SDK's UserApiClient: logins answer synchronously with what KakaoStub holds.
package com.kakao.sdk.user

import android.content.Context
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause

class UserApiClient private constructor() {
    fun isKakaoTalkLoginAvailable(context: Context) = KakaoStub.talkInstalled

    fun loginWithKakaoTalk(context: Context, callback: (OAuthToken?, Throwable?) -> Unit) =
        answer(KakaoStub.talkToken, KakaoStub.talkError, callback)

    fun loginWithKakaoAccount(context: Context, callback: (OAuthToken?, Throwable?) -> Unit) =
        answer(KakaoStub.accountToken, KakaoStub.accountError, callback)

    /**
     * Reports success at once without any server call, whereas the Kakao SDK's logout asks the
     * server and may fail.
     */
    fun logout(callback: (Throwable?) -> Unit) = callback(null)

    private fun answer(token: OAuthToken?, error: Throwable?, callback: (OAuthToken?, Throwable?) -> Unit) {
        if (token != null) callback(token, null)
        else callback(null, error ?: ClientError(ClientErrorCause.Cancelled))
    }

    companion object {
        val instance = UserApiClient()
    }
}

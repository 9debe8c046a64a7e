// Test-set state of the Kakao login stand-in (not part of Kakao's API).
package com.kakao.sdk.user

import com.kakao.sdk.auth.model.OAuthToken

object KakaoStub {
    /** Whether KakaoTalk is on the device (isKakaoTalkLoginAvailable). */
    var talkInstalled = false

    /** What each login answers: the token if set, else the error (null: ClientError(Cancelled)). */
    var talkToken: OAuthToken? = null
    var talkError: Throwable? = null
    var accountToken: OAuthToken? = null
    var accountError: Throwable? = null

    fun reset() {
        talkInstalled = false
        talkToken = null
        talkError = null
        accountToken = null
        accountError = null
    }
}

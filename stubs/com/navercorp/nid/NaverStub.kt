// Test-set state of the Naver login stand-in (not part of Naver's API).
package com.navercorp.nid

import com.navercorp.nid.oauth.NidOAuthErrorCode

object NaverStub {
    /** The token the login hands out; null: the login is cancelled. */
    var loginToken: String? = null

    /** The stored token (getAccessToken); set by a successful login or a test. */
    var accessToken: String? = null

    /** The client settings initialize was given. */
    var clientId: String? = null
    var clientSecret: String? = null
    var clientName: String? = null

    /** The last login error (getLastErrorCode / getLastErrorDescription). */
    var lastError = NidOAuthErrorCode.NONE

    fun reset() {
        loginToken = null
        accessToken = null
        clientId = null
        clientSecret = null
        clientName = null
        lastError = NidOAuthErrorCode.NONE
    }
}

// Stand-in for the Facebook SDK's AccessToken: the token string, its expiry, and the current token.
package com.facebook

class AccessToken(val token: String, val isExpired: Boolean = false) {
    companion object {
        fun getCurrentAccessToken(): AccessToken? = FacebookStub.currentToken
    }
}

// Test-set state of the Facebook login stand-in (not part of Facebook's API).
package com.facebook

object FacebookStub {
    /** The token the login dialog hands out; null: the login is cancelled. */
    var loginToken: AccessToken? = null

    /** The current token (AccessToken.getCurrentAccessToken()); set by a successful login or a test. */
    var currentToken: AccessToken? = null

    fun reset() {
        loginToken = null
        currentToken = null
    }
}

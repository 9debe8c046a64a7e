// Test-set state of the Google sign-in stand-in (not part of Google's API).
package com.google.android.gms.auth.api.signin

object GoogleSignInStub {
    /** The account the sign-in screen returns; null: the sign-in is cancelled. */
    var nextAccount: GoogleSignInAccount? = null

    /** The cached account (getLastSignedInAccount); set by a successful sign-in or a test. */
    var lastSignedIn: GoogleSignInAccount? = null

    fun reset() {
        nextAccount = null
        lastSignedIn = null
    }
}

// Stand-in for Google sign-in's GoogleSignInClient: sign-in intent, sign-out and revoke clear the cached account.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent(SIGN_IN_ACTION)

    fun signOut(): Task<Void> {
        GoogleSignInStub.lastSignedIn = null
        return Tasks.forResult(null)
    }

    fun revokeAccess(): Task<Void> = signOut()

    companion object {
        const val SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    }
}

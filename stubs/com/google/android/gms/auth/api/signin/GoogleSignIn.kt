// Stand-in for Google sign-in's GoogleSignIn entry points; accounts come only from GoogleSignInStub.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(options)

    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = GoogleSignInStub.lastSignedIn

    /** The sign-in screen's result: the test-set account (now cached), else a failed task. */
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val account = (if (data != null) GoogleSignInStub.nextAccount else null)
            ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.CANCELED)))
        GoogleSignInStub.lastSignedIn = account
        return Tasks.forResult(account)
    }
}

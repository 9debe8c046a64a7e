// Stand-in for Google sign-in's GoogleSignInApi (Auth.GoogleSignInApi): the result of the sign-in screen.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

object GoogleSignInApi {
    fun getSignInResultFromIntent(data: Intent): GoogleSignInResult? {
        val account = GoogleSignInStub.nextAccount
        return GoogleSignInResult(if (account != null) Status.RESULT_SUCCESS else Status(CommonStatusCodes.CANCELED), account)
    }
}

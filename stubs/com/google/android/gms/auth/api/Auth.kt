// Stand-in for Google Play services' com.google.android.gms.auth.api.Auth (only GoogleSignInApi).
package com.google.android.gms.auth.api

import com.google.android.gms.auth.api.signin.GoogleSignInApi as SignInApi

object Auth {
    val GoogleSignInApi = SignInApi
}

// Stand-in for Google sign-in's GoogleSignInAccount and GoogleSignInResult.
package com.google.android.gms.auth.api.signin

import com.google.android.gms.common.api.Status

class GoogleSignInAccount(val serverAuthCode: String?)

class GoogleSignInResult(val status: Status, val signInAccount: GoogleSignInAccount?)

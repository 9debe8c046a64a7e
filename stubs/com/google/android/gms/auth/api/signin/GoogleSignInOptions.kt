// Stand-in for Google sign-in's GoogleSignInOptions and its Builder.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(val serverClientId: String?) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId

        fun requestServerAuthCode(serverClientId: String) = apply { this.serverClientId = serverClientId }
        /**
         * Ignored in this stub, unlike Play services' builder, which adds the matching scopes.
         */
        fun requestId() = this
        fun requestEmail() = this
        fun build() = GoogleSignInOptions(serverClientId)
    }

    companion object {
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null)
    }
}

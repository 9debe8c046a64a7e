// Stand-in for the Facebook SDK's CallbackManager: holds the login callback registered on it.
package com.facebook

import com.facebook.login.LoginResult

class CallbackManager private constructor() {
    internal var loginCallback: FacebookCallback<LoginResult>? = null

    object Factory {
        fun create() = CallbackManager()
    }
}

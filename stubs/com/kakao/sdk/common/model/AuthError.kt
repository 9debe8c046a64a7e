// Stand-in for the Kakao SDK's AuthError and AuthErrorCause (errors the auth server reports).
package com.kakao.sdk.common.model

enum class AuthErrorCause {
    AccessDenied, InvalidClient, InvalidGrant, InvalidRequest, InvalidScope, Misconfigured, ServerError, Unauthorized, Unknown
}

class AuthError(val reason: AuthErrorCause) : RuntimeException(reason.name)

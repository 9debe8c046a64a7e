// Stand-in for the Kakao SDK's ClientError and ClientErrorCause (errors on the app side, e.g. a cancelled login).
package com.kakao.sdk.common.model

enum class ClientErrorCause { Cancelled, Unknown }

class ClientError(val reason: ClientErrorCause) : RuntimeException(reason.name)

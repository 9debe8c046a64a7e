// Stand-in for the Naver login SDK's NidOAuthLoginState and NidOAuthErrorCode.
package com.navercorp.nid.oauth

enum class NidOAuthLoginState { OK, NEED_LOGIN }

enum class NidOAuthErrorCode(val code: String) { NONE("none"), CLIENT_USER_CANCEL("user_cancel") }

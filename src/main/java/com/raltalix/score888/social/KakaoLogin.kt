package com.raltalix.score888.social

import android.app.Application
import android.util.Log
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.common.model.AuthError
import com.kakao.sdk.common.model.AuthErrorCause
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.user.UserApiClient
import com.raltalix.score888.MainActivity
import com.raltalix.score888.R
import java.net.URLEncoder

/**
 * init has to run before onLogin, because the SDK calls need the app key read from resources.
 */
class KakaoLogin(private val context: MainActivity) : Application() {

    fun init() {
        KakaoSdk.init(context, context.getString(R.string.kakao_app_key))
    }

    fun onLogin() {
        // 로그인 조합 예제
        val callback: (OAuthToken?, Throwable?) -> Unit = { token, error ->
            if (error != null) {
                Log.e("KakaoLogin", "카카오계정으로 로그인 실패", error)
                // The branches only sort the error by type and reason and take no action. Every
                // failure ends after the log, with no redirect.
                when(error) {
                    is ClientError -> {
                        when (error.reason) {
                            ClientErrorCause.Cancelled -> {
                                //로그인 요청을 말 그대로 취소한경우...
                            }
                            else -> {
                                //그냥 해당계열 에러..
                            }
                        }
                    }
                    is AuthError -> {
                        when (error.reason) {
                            AuthErrorCause.AccessDenied -> {
                                //접근이 거부 됨(동의 취소)
                            }
                            AuthErrorCause.InvalidClient -> {
                                //유효하지 않은 앱
                            }
                            AuthErrorCause.InvalidGrant -> {
                                //인증 수단이 유효하지 않아 인증할 수 없는 상태
                            }
                            AuthErrorCause.InvalidRequest -> {
                                //요청 파라미터 오류
                            }
                            AuthErrorCause.InvalidScope -> {
                                //유효하지 않은 scope ID
                            }
                            AuthErrorCause.Misconfigured -> {
                                //설정이 올바르지 않음(android key hash)
                            }
                            AuthErrorCause.ServerError -> {
                                //인증 서버 내부 오류
                            }
                            AuthErrorCause.Unauthorized -> {
                                //앱이 요청 권한이 없음
                            }
                            else -> { // Unknown
                            }
                        }
                    }
                    else -> {// Unknown

                    }
                }
            }
            else if (token != null) {
                requestMe(token.accessToken)
            }
        }

        // 카카오톡이 설치되어 있으면 카카오톡으로 로그인, 아니면 카카오계정으로 로그인
        if (UserApiClient.instance.isKakaoTalkLoginAvailable(context)) {
            // A user cancel here stops the flow. Any other KakaoTalk error retries with account
            // login, and that attempt reports through callback.
            val talkCallback: (OAuthToken?, Throwable?) -> Unit = { token, error ->
                if (error != null) {
                    Log.e("KakaoLogin", "카카오톡으로 로그인 실패", error)

                    // 사용자가 카카오톡 설치 후 디바이스 권한 요청 화면에서 로그인을 취소한 경우,
                    // 의도적인 로그인 취소로 보고 카카오계정으로 로그인 시도 없이 로그인 취소로 처리 (예: 뒤로 가기)
                    if (error is ClientError && error.reason == ClientErrorCause.Cancelled) {
                    }
                    else {
                        // 카카오톡에 연결된 카카오계정이 없는 경우, 카카오계정으로 로그인 시도
                        UserApiClient.instance.loginWithKakaoAccount(context, callback = callback)
                    }
                }
                else if (token != null) {
                    requestMe(token.accessToken)
                }
            }

            // talkCallback captures callback, so callback must be defined before this call.
            UserApiClient.instance.loginWithKakaoTalk(context, callback = talkCallback)
        }
        else {
            UserApiClient.instance.loginWithKakaoAccount(context, callback = callback)
        }
    }

    /**
     * The logout result lambda ignores its error argument, so a failed logout goes unreported.
     */
    fun onLogout() {
        //카카오톡 로그아웃
        UserApiClient.instance.logout {
        }
    }

    /**
     * Tokens from both login paths end here, URL-encoded as UTF-8 for the query string.
     */
    private fun requestMe(accessToken: String) {
        context.callRedirectUrl("/social/kakao?accessToken="+URLEncoder.encode(accessToken, "UTF-8"))
    }
}

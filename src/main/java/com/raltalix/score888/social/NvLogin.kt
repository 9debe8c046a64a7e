/*
 * Runs Naver login for the main activity. On success it sends the SDK's current access token,
 * URL-encoded, to callRedirectUrl under the naver social path. init must run first to configure
 * the SDK with the client id, secret and name from resources. onLogin passes both the
 * activity-result launcher and this object to authenticate. Success can therefore arrive through
 * onSuccess or as an OK result on the launcher, and both call requestMe. Failures are only logged.
 */
package com.raltalix.score888.social

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.NidOAuthLoginState
import com.navercorp.nid.oauth.OAuthLoginCallback
import com.raltalix.score888.MainActivity
import com.raltalix.score888.R
import java.net.URLEncoder

class NvLogin(private val mainActivity: MainActivity) : OAuthLoginCallback {
    fun init() {
        NaverIdLoginSDK.initialize(mainActivity, mainActivity.getString(R.string.naver_client_id), mainActivity.getString(R.string.naver_client_secret), mainActivity.getString(R.string.naver_client_name))
    }

    fun onLogin() {
        NaverIdLoginSDK.authenticate(mainActivity, getNvLauncher, this)
    }

    fun onLogout() {
        if (NaverIdLoginSDK.getState() == NidOAuthLoginState.OK) { // 로그인한 상태
            NaverIdLoginSDK.logout()
        }
    }

    override fun onFailure(httpStatus: Int, message: String) {
        Log.e("NvLogin", "onFailure")
    }

    override fun onError(errorCode: Int, message: String) {
        Log.e("NvLogin", "onError")
    }

    override fun onSuccess() {
        requestMe()
    }

    /**
     * Registered at construction, because registerForActivityResult must be called before the
     * activity is started. Result codes other than OK and CANCELED are ignored.
     */
    private val getNvLauncher = mainActivity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            RESULT_OK -> {
                requestMe()
            }
            RESULT_CANCELED -> {
                val errorCode = NaverIdLoginSDK.getLastErrorCode().code
                val errorDesc = NaverIdLoginSDK.getLastErrorDescription()

                Log.e("OAuthLoginCallback", "errorCode:$errorCode, errorDesc:$errorDesc")
            }
        }
    }

    private fun requestMe() {
        val nvAccessToken = NaverIdLoginSDK.getAccessToken()
        mainActivity.callRedirectUrl("/social/naver?accessToken="+URLEncoder.encode(nvAccessToken, "UTF-8"))
    }
}

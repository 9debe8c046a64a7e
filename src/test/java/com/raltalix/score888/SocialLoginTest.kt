/*
 * Checks social login and logout for google, kakao, naver and facebook through the page's
 * `Android` bridge: a successful login loads the site's /social/<site> page with the provider
 * token percent-encoded in accessToken, and a failed or canceled one loads nothing. Each
 * provider's answer is set before the call on GoogleSignInStub, FacebookStub, KakaoStub or
 * NaverStub, and @After resets them. Google logins also trade a code at SiteServer's
 * /oauth2/v4/token, counted by tokenRequests.
 */
package com.raltalix.score888

import android.app.Activity.RESULT_OK
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.FacebookStub
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInStub
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.user.KakaoStub
import com.navercorp.nid.NaverStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import site.SiteServer

@RunWith(RobolectricTestRunner::class)
class SocialLoginTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity; the init block
     * below runs after these properties, as Kotlin runs initializers in declaration order.
     */
    private val activity = launchMain()
    private val android = shadowOf(activity.bindingActivity.mainWebView)
        .getJavascriptInterface("Android") as MainActivity.WebAppInterface
    /**
     * A getter, so each read counts anew; tests compare a count taken at the start with later
     * ones.
     */
    private val tokenRequests get() = SiteServer.requestsTo("/oauth2/v4/token").size

    init {
        // Retrofit answers on the main thread only on a VM named Dalvik; pick its Android platform as a device does.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        // Class.forName initialises the class now, while the property reads Dalvik; the real name
        // is put back right after for everything else.
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
        // Drains every pending for-result start so later checks of nextStartedActivityForResult
        // see only sign-in screens.
        while (shadowOf(activity).nextStartedActivityForResult != null) Unit // the launch's permission request
    }

    @After
    fun reset() {
        GoogleSignInStub.reset()
        FacebookStub.reset()
        KakaoStub.reset()
        NaverStub.reset()
    }

    /**
     * The token is passed already encoded, e.g. "kakao+talk/1" is expected as "kakao%2Btalk%2F1".
     */
    private fun social(site: String, token: String) =
        activity.getString(R.string.site_main_url) + "/social/$site?accessToken=$token"

    private fun login(site: String) {
        android.onSocialLogin(site)
        // Runs queued main-looper work so the login's page load has happened before the
        // assertions.
        idleMain()
    }

    private fun googleRedirect(n: Int): List<String> {
        // Waits for exactly n google redirects and returns them in load order.
        waitFor { activity.loadedUrls().count { "/social/google?" in it } == n }
        return activity.loadedUrls().filter { "/social/google?" in it }
    }

    /**
     * A cached account logs in without a sign-in screen; after logout the next login opens the
     * sign-in intent, and its result yields a new token URL, two token exchanges in all.
     */
    @Test
    fun googleCachedAccountThenSignInScreenAndLogout() {
        // The escaped prefix makes "." and "?" match literally; the tail is 36 characters of hex
        // digits and dashes.
        val tokenUrl = Regex(Regex.escape(social("google", "ya29.")) + "[0-9a-f-]{36}")
        val before = tokenRequests
        GoogleSignInStub.lastSignedIn = GoogleSignInAccount(SiteServer.issueGoogleCode())
        login("google")
        assertTrue(googleRedirect(1).single().matches(tokenUrl))
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        android.onSocialLogout("google")
        idleMain()
        assertNull(GoogleSignInStub.lastSignedIn)

        GoogleSignInStub.nextAccount = GoogleSignInAccount(SiteServer.issueGoogleCode())
        login("google")
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GoogleSignInClient.SIGN_IN_ACTION, signIn.intent.action)
        shadowOf(activity).receiveResult(signIn.intent, RESULT_OK, Intent())
        val urls = googleRedirect(2)
        println("google redirects: $urls")
        assertTrue(urls[1].matches(tokenUrl) && urls[1] != urls[0])
        assertEquals(before + 2, tokenRequests)
    }

    /**
     * The code "4/unknown" is refused by the token endpoint; the app signs out and opens the
     * sign-in screen, and in the end only one exchange is made and no /social/ page is loaded.
     */
    @Test
    fun googleUnknownCodeGets400SignsOutAndSignsInAgain() {
        val before = tokenRequests
        GoogleSignInStub.lastSignedIn = GoogleSignInAccount("4/unknown")
        login("google")
        // Sign-in starts only after the token answer arrives, hence the wait.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val signIn = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(GoogleSignInClient.SIGN_IN_ACTION, signIn.action)
        shadowOf(activity).receiveResult(signIn, RESULT_OK, Intent()) // the sign-in task failed
        assertEquals(before + 1, tokenRequests)
        assertNull(GoogleSignInStub.lastSignedIn)
        assertTrue(activity.loadedUrls().none { "/social/" in it })
    }

    /**
     * With KakaoTalk installed, its token is used and the account token is ignored.
     */
    @Test
    fun kakaoTalkLogin() {
        KakaoStub.talkInstalled = true
        KakaoStub.talkToken = OAuthToken("kakao+talk/1")
        KakaoStub.accountToken = OAuthToken("account")
        login("kakao")
        assertEquals(social("kakao", "kakao%2Btalk%2F1"), activity.loadedUrl())
    }

    /**
     * A talk error other than a cancel falls back to account login; a cancel stops there and loads
     * nothing.
     */
    @Test
    fun kakaoTalkErrorFallsBackToAccountButCancelStops() {
        KakaoStub.talkInstalled = true
        KakaoStub.talkError = ClientError(ClientErrorCause.Unknown)
        KakaoStub.accountToken = OAuthToken("account/2")
        login("kakao")
        assertEquals(social("kakao", "account%2F2"), activity.loadedUrl())

        KakaoStub.talkError = ClientError(ClientErrorCause.Cancelled)
        val loads = activity.loadedUrls().size
        login("kakao")
        assertEquals(loads, activity.loadedUrls().size)
    }

    /**
     * "=" is encoded too (%3D); logout clears the token at once, with no looper idle needed.
     */
    @Test
    fun naverLoginThenLogout() {
        NaverStub.loginToken = "AAAA+nv/3="
        login("naver")
        assertEquals(social("naver", "AAAA%2Bnv%2F3%3D"), activity.loadedUrl())

        android.onSocialLogout("naver")
        assertNull(NaverStub.accessToken)
    }

    /**
     * An expired current token leads to a login; a valid current token is reused, so the second
     * login loads the same URL and ignores loginToken until logout clears the current token.
     */
    @Test
    fun facebookButtonLoginCurrentTokenAndLogout() {
        FacebookStub.currentToken = AccessToken("expired", isExpired = true)
        FacebookStub.loginToken = AccessToken("EAA+fb/4=")
        login("facebook")
        assertEquals(social("facebook", "EAA%2Bfb%2F4%3D"), activity.loadedUrl())

        FacebookStub.loginToken = AccessToken("other")
        login("facebook")
        assertEquals(2, activity.loadedUrls().count { it == social("facebook", "EAA%2Bfb%2F4%3D") })

        android.onSocialLogout("facebook")
        idleMain()
        assertNull(FacebookStub.currentToken)
        login("facebook")
        assertEquals(social("facebook", "other"), activity.loadedUrl())
    }
}

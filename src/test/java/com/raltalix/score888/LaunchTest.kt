/*
 * Robolectric tests of MainActivity's start-up. They cover the first URL, settings, interfaces and
 * permissions of the main WebView, the change from intro to grade images and the later hiding of
 * the grade, the extra loads for a deep link and an advertising id, and the exit when no push
 * token arrives. MessagingStandIn supplies the token or its failure.
 */
package com.raltalix.score888

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.WebSettings
import com.google.firebase.messaging.MessagingStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @After
    fun reset() = MessagingStandIn.reset()

    /**
     * The base URL the tests expect: site_url with app=1, device=a, the build's brand, model,
     * release and SDK level, and version_code 44; tests append appToken, link or adid to it.
     */
    private fun mainUrl(activity: MainActivity) = activity.getString(R.string.site_url) +
        "?app=1&device=a&brand=${Build.BRAND}&model=${Build.MODEL}&release=${Build.VERSION.RELEASE}" +
        "&sdk=${Build.VERSION.SDK_INT}&version_code=44"

    @Test
    fun launchLoadsMainUrlWithTokenThenSwapsIntroForGrade() {
        val activity = launchMain()
        val binding = activity.bindingActivity
        val shows = { "intro group ${binding.imageBackgroundView.visibility == View.VISIBLE}, grade group ${binding.imageView3.visibility == View.VISIBLE}" }
        println("WebView loaded: ${activity.loadedUrl()}\nshowing: ${shows()}")
        assertEquals(mainUrl(activity) + "&appToken=" + MessagingStandIn.token, activity.loadedUrl())
        assertTrue(binding.mainWebView.settings.javaScriptEnabled && binding.mainWebView.settings.domStorageEnabled)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, binding.mainWebView.settings.mixedContentMode)
        assertTrue(listOf("Android", "AdBrixRm").all { shadowOf(binding.mainWebView).getJavascriptInterface(it) != null })
        // One request in this order; READ_MEDIA_IMAGES and POST_NOTIFICATIONS exist from API 33.
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(View.VISIBLE, binding.mainIntroImagegroup.visibility)
        assertEquals(View.GONE, binding.mainGradeImagegroup.visibility)

        // Robolectric's WebView loads no page, so onPageFinished is called by hand to play the end
        // of the first page.
        shadowOf(binding.mainWebView).webViewClient.onPageFinished(binding.mainWebView, activity.loadedUrl())
        println("after the first page: ${shows()}")
        assertEquals(View.GONE, binding.imageBackgroundView.visibility)
        assertEquals(View.VISIBLE, binding.imageView3.visibility)
        // The grade group is hidden from another thread through runOnUiThread, as HideNaviTask
        // does. waitFor therefore idles the main looper until the group is GONE or 5 s pass.
        waitFor(5000) { binding.mainGradeImagegroup.visibility == View.GONE }
        assertEquals(View.GONE, binding.imageView3.visibility)
    }

    @Test
    fun deepLinkAndAdvertisingIdAreAdded() {
        val context = RuntimeEnvironment.getApplication()
        val provider = ComponentName("com.example.adid", "com.example.adid.AdIdService")
        // A service that answers the AndroidX ad-id provider action, so the advertising id lookup
        // has a provider to find.
        shadowOf(context.packageManager).addServiceIfNotPresent(provider)
        shadowOf(context.packageManager).addIntentFilterForService(provider, IntentFilter("androidx.ads.identifier.provider.GET_AD_ID"))
        val link = "https://score888.page.link/event?id=3&from=push"
        val activity = launchMain(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        val withToken = mainUrl(activity) + "&appToken=" + MessagingStandIn.token
        // Three loads are expected: the token URL, the token URL with the link, and the base URL
        // with adid; some come from work off the main thread.
        waitFor { activity.loadedUrls().size == 3 }
        val urls = activity.loadedUrls()
        println("WebView loaded: $urls")
        // Uri.encode escapes the link's reserved characters, e.g. ':' as %3A and '/' as %2F.
        assertEquals(listOf(withToken, "$withToken&link=${Uri.encode(link)}"), urls.filter { "&appToken=" in it })
        assertEquals(link, Uri.parse(urls.last { "&link=" in it }).getQueryParameter("link"))
        // The adid load carries no token, and its value is 36 hex digits and hyphens, a UUID
        // string; Regex.escape keeps the base URL's '?' and '.' literal.
        assertTrue(urls.single { "&adid=" in it }.matches(Regex(Regex.escape(mainUrl(activity)) + "&adid=[0-9a-f-]{36}")))
    }

    @Test
    fun failedTokenShowsNetworkToastAndFinishes() {
        MessagingStandIn.tokenFailure = Exception("offline")
        val activity = launchMain()
        assertEquals("일시적인 네트워크 오류발생", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}

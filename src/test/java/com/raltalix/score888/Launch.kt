package com.raltalix.score888

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import site.SiteServer

/** Starts the site stand-in and launches MainActivity as Android does, then runs what it posted. */
fun launchMain(intent: Intent? = null): MainActivity {
    SiteServer.start()
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    idleMain()
    return activity
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

fun MainActivity.loadedUrl(): String? = shadowOf(bindingActivity.mainWebView).lastLoadedUrl

/** Waits (running the main looper) until the condition holds, for work done on other threads. */
fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        idleMain()
        Thread.sleep(20)
    }
}

/** ShadowWebView that also keeps every URL loaded, in order (set in robolectric.properties). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    val loadedUrls: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    @Implementation
    override fun loadUrl(url: String) {
        loadedUrls.add(url)
        super.loadUrl(url)
    }
}

fun MainActivity.loadedUrls(): List<String> =
    (Shadow.extract<RecordingWebView>(bindingActivity.mainWebView)).loadedUrls.toList()

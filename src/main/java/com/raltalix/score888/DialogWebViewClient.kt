/*
 * Routes each link followed in a popup dialog's WebView; returning true means the link was handled
 * here, and false lets the popup WebView load it.
 */
package com.raltalix.score888

import android.app.Dialog
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient

// 새창(dialog) 안의 url 처리: 외부 앱 링크는 인텐트로, 메인도메인은 메인 웹뷰로, 나머지는 새창에서
class DialogWebViewClient(private val dialog: Dialog, private val mainActivity: MainActivity) : WebViewClient() {
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // An intent: URL, or any scheme other than http and https, is handed to Android instead of
        // the WebView.
        if (url!!.startsWith("intent:") || !(url.startsWith("http://") || url.startsWith("https://"))) {
            try {
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                if (intent.action == "com.google.firebase.dynamiclinks.VIEW_DYNAMIC_LINK") {
                    mainActivity.startActivity(Intent(Intent.ACTION_VIEW, intent.data))
                } else {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // With no component or selector left, Android picks the target from action,
                    // data and categories alone.
                    intent.component = null
                    intent.selector = null
                    mainActivity.startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Returned even when parsing or starting failed, so the WebView never tries to load
            // such a scheme itself.
            return true
        }
        // A prefix match on the main site URL closes the popup and opens the link in the main
        // WebView.
        if (url.startsWith(mainActivity.getString(R.string.site_main_url))) {
            dialog.dismiss()
            mainActivity.bindingActivity.mainWebView.loadUrl(url)
            return true
        }
        return false
    }
}

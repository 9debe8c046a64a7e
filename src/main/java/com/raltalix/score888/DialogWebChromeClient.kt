/*
 * Lets a popup page close its own window: onCloseWindow dismisses the Dialog that hosts that
 * WebView.
 */
package com.raltalix.score888

import android.app.Dialog
import android.webkit.WebChromeClient
import android.webkit.WebView

// 새창(dialog)에서 window.close() 호출시 dialog 닫기
class DialogWebChromeClient(private val dialog: Dialog) : WebChromeClient() {
    override fun onCloseWindow(window: WebView?) {
        dialog.dismiss()
    }
}

/*
 * Two Runnables hide the navigation bar of MainActivity's window: one through the insets
 * controller of API 30 and later, one through older system UI flags.
 */
package com.raltalix.score888

import android.view.View
import android.view.WindowInsets

// 하단 내비게이션바 감추기(API 30이상)
class NavigationBarsRunnable30(private val mainActivity: MainActivity) : Runnable {
    override fun run() {
        mainActivity.window.insetsController?.hide(WindowInsets.Type.navigationBars())
    }
}

// 하단 내비게이션바 감추기(API 30미만)
class NavigationBarsRunnable(private val mainActivity: MainActivity) : Runnable {
    @Suppress("DEPRECATION")
    override fun run() {
        // In sticky immersive mode a swipe shows the bar briefly, and then it hides again.
        mainActivity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}

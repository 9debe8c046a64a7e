package com.raltalix.score888

import android.view.View
import java.util.TimerTask

// 첫 페이지 로딩 3초 후 심의등급 이미지 감추기
class HideNaviTask(private val mainActivity: MainActivity) : TimerTask() {
    override fun run() {
        mainActivity.runOnUiThread {
            mainActivity.bindingActivity.mainGradeImagegroup.visibility = View.GONE
        }
    }
}

/*
 * Stand-in for Play Core's in-app update manager (com.google.android.play.core.appupdate): no store
 * is asked. The update state is AppUpdateStandIn.availability (UPDATE_NOT_AVAILABLE unless a test
 * set another); started flows are recorded there. Update info comes as a completed gms Task, so its
 * listeners run posted to the main looper.
 */
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.install.model.UpdateAvailability
import java.util.concurrent.CopyOnWriteArrayList

/** Test control (not part of the real library). */
object AppUpdateStandIn {
    @Volatile var availability = UpdateAvailability.UPDATE_NOT_AVAILABLE
    /** The AppUpdateType of each update flow started, in order. */
    val startedFlows = CopyOnWriteArrayList<Int>()

    fun reset() {
        availability = UpdateAvailability.UPDATE_NOT_AVAILABLE
        startedFlows.clear()
    }
}

class AppUpdateInfo internal constructor(private val availability: Int) {
    fun updateAvailability() = availability

    fun isUpdateTypeAllowed(appUpdateType: Int) = availability != UpdateAvailability.UPDATE_NOT_AVAILABLE
}

class AppUpdateManager internal constructor() {
    val appUpdateInfo: Task<AppUpdateInfo>
        get() = Tasks.forResult(AppUpdateInfo(AppUpdateStandIn.availability))

    fun startUpdateFlowForResult(appUpdateInfo: AppUpdateInfo, appUpdateType: Int, activity: Activity, requestCode: Int): Boolean {
        AppUpdateStandIn.startedFlows.add(appUpdateType)
        return true
    }
}

object AppUpdateManagerFactory {
    @JvmStatic
    fun create(context: Context) = AppUpdateManager()
}

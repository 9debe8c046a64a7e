/*
 * Stand-in for Play Core's in-app update constants (com.google.android.play.core.install.model).
 */
package com.google.android.play.core.install.model

object UpdateAvailability {
    const val UPDATE_NOT_AVAILABLE = 1
    const val UPDATE_AVAILABLE = 2
    const val DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3
}

object AppUpdateType {
    const val IMMEDIATE = 1
}

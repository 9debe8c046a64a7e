/*
 * Stand-in for Firebase Cloud Messaging's service and message (com.google.firebase.messaging).
 * A started intent with action com.google.firebase.MESSAGING_EVENT becomes onMessageReceived,
 * called synchronously from onStartCommand. The message is read from the intent's extras:
 *   "from"                  -> RemoteMessage.from
 *   "gcm.notification.body" -> RemoteMessage.notification.body (notification is null without it)
 *   every other String extra whose key does not start with "gcm." -> RemoteMessage.data
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "com.google.firebase.MESSAGING_EVENT") {
            onMessageReceived(RemoteMessage(intent.extras ?: Bundle()))
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}
}

class RemoteMessage(extras: Bundle) {
    val from: String? = extras.getString("from")

    val data: Map<String, String> = extras.keySet()
        .filter { it != "from" && !it.startsWith("gcm.") }
        .mapNotNull { key -> extras.getString(key)?.let { key to it } }
        .toMap()

    val notification: Notification? = extras.getString("gcm.notification.body")?.let { Notification(it) }

    class Notification(val body: String?)
}

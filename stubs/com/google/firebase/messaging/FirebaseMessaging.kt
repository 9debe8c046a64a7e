/*
 * Stand-in for Firebase Cloud Messaging's token source (com.google.firebase.messaging): no server is
 * reached. The token Task is already complete (its listeners run posted to the main looper): it
 * succeeds with MessagingStandIn.token, or fails with MessagingStandIn.tokenFailure when a test set one.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/** Test control (not part of the real library). */
object MessagingStandIn {
    /** The registration token handed out, generated per process and on reset. */
    @Volatile var token: String = newToken()
    @Volatile var tokenFailure: Exception? = null

    fun reset() {
        token = newToken()
        tokenFailure = null
    }

    private fun newToken() = "stand-in-token-" + UUID.randomUUID()
}

class FirebaseMessaging private constructor() {
    val token: Task<String>
        get() = MessagingStandIn.tokenFailure?.let { Tasks.forException<String>(it) }
            ?: Tasks.forResult(MessagingStandIn.token)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}

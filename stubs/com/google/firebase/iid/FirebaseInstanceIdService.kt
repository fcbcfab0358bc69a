// Stands in for com.google.firebase.iid.FirebaseInstanceIdService, which the served firebase-iid no longer has:
// a Service that calls onTokenRefresh() when it is started with the INSTANCE_ID_EVENT action (or with no action).
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {

    open fun onTokenRefresh() {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        if (action == null || action == ACTION_TOKEN_REFRESH) {
            onTokenRefresh()
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT"
    }
}

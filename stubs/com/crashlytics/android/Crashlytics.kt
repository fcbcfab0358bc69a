// Stands in for Crashlytics (com.crashlytics.android.Crashlytics): logs, exceptions and the user id go to android.util.Log.
package com.crashlytics.android

import android.util.Log
import io.fabric.sdk.android.Kit

class Crashlytics : Kit() {
    companion object {
        private const val TAG = "Crashlytics"

        @Volatile
        var currentUserIdentifier: String? = null
            private set

        @JvmStatic
        fun log(msg: String?) {
            Log.d(TAG, msg ?: "null")
        }

        @JvmStatic
        fun logException(throwable: Throwable?) {
            Log.e(TAG, "Non-fatal exception (user $currentUserIdentifier)", throwable)
        }

        @JvmStatic
        fun setUserIdentifier(identifier: String?) {
            currentUserIdentifier = identifier
            Log.d(TAG, "User identifier set")
        }
    }
}

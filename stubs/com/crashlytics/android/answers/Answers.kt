// Stands in for Crashlytics Answers (com.crashlytics.android.answers.Answers): custom events go to android.util.Log.
package com.crashlytics.android.answers

import android.util.Log
import io.fabric.sdk.android.Kit

class Answers : Kit() {
    fun logCustom(event: CustomEvent) {
        Log.i("Answers", event.toString())
    }

    companion object {
        private val instance = Answers()

        @JvmStatic
        fun getInstance(): Answers = instance
    }
}

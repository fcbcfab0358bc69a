// Stand-in for the old Android support library (com.android.support, not served): the LocalBroadcastManager that the
// pre-AndroidX Facebook SDK 4.42.0 calls at start, delegating to AndroidX's.
package android.support.v4.content

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class LocalBroadcastManager private constructor(private val manager: androidx.localbroadcastmanager.content.LocalBroadcastManager) {
    fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter) = manager.registerReceiver(receiver, filter)
    fun unregisterReceiver(receiver: BroadcastReceiver) = manager.unregisterReceiver(receiver)
    fun sendBroadcast(intent: Intent): Boolean = manager.sendBroadcast(intent)

    companion object {
        @JvmStatic fun getInstance(context: Context) =
            LocalBroadcastManager(androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context))
    }
}

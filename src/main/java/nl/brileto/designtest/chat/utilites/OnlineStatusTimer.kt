/*
 * Keeps the signed-in user's online flag in the Firebase Realtime Database current. start replaces
 * any running timer with one that runs its refresh task at once and then every 20 seconds. stop
 * cancels the timer and, when a Firebase connection exists, writes online = false for the user.
 */
package nl.brileto.designtest.chat.utilites

import com.google.firebase.database.DatabaseReference
import nl.brileto.designtest.utilities.AlmaLog

class OnlineStatusTimer {

    private var timer: java.util.Timer? = null

    fun start() {
        // Restarting goes through stop, so the old timer is cancelled instead of running alongside
        // the new one.
        if (timer != null) stop()
        timer = java.util.Timer()
        // Refresh the online state every 20 seconds
        timer?.scheduleAtFixedRate(OnlineStatusTimerStartInlinedTimerTaskClosure(), 0, 20000)
    }

    fun stop() {
        timer?.cancel()
        timer?.purge()
        timer = null

        // The offline write runs on a new thread, so stop returns without waiting for the
        // database.
        if (ChatBuilder.hasAFirebaseConnection()) Thread {
            ChatBuilder.getDatabase {
                it.success { (database, usr) ->
                    database
                            .getReference("users")
                            .child(usr.uid)
                            .child("state")
                            .child("online")
                            .setValue(false, DatabaseReference.CompletionListener { e, r ->
                                if (e != null) {
                                    AlmaLog.d("Path $r")
                                    AlmaLog.e(e.toException())
                                }
                            })
                }.fail {
                    AlmaLog.e(it)
                }
            }
        }.start()
    }
}

/*
 * Handles a database-and-user result. On success it writes the current time and online = true
 * under the user's state node, and each write logs its path and error if it fails. A failed result
 * is only logged.
 */
package nl.brileto.designtest.chat.utilites

import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.util.Date
import kotlin.Pair
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Try

internal object OnlineStatusTimerStartClosure1x1 : (Try<Pair<FirebaseDatabase, FirebaseUser>>) -> Unit {
    override fun invoke(it: Try<Pair<FirebaseDatabase, FirebaseUser>>) {
        it.success { (database, usr) ->
            val userStatusDatabaseRef = database.getReference("users").child(usr.uid).child("state").child("timestamp")
            // Timestamp in seconds
            userStatusDatabaseRef.setValue(Date().time / 1000, DatabaseReference.CompletionListener { e, r ->
                if (e != null) {
                    AlmaLog.d("Path $r")
                    AlmaLog.e(e.toException())
                }
            })

            // This write does not wait for the timestamp write, so either one can succeed while
            // the other fails.
            database
                    .getReference("users")
                    .child(usr.uid)
                    .child("state")
                    .child("online")
                    .setValue(true, DatabaseReference.CompletionListener { e, r ->
                        if (e != null) {
                            AlmaLog.d("Path $r")
                            AlmaLog.e(e.toException())
                        }
                    })
        }.fail {
            AlmaLog.e(it)
        }
    }

}

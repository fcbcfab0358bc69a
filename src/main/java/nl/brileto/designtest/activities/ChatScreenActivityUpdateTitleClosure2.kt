/*
 * Turns the result of a chat-user lookup into a live subtitle on the menu. On success it
 * subscribes to that user's state node in Firebase and rebuilds the subtitle on every change. On
 * failure it clears the subtitle.
 */
package nl.brileto.designtest.activities

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.util.Date

import nl.brileto.designtest.MenuController
import nl.brileto.designtest.chat.models.UserCache
import nl.brileto.designtest.chat.utilites.ListnerKiller
import nl.brileto.designtest.chat.utilites.Utilities
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Try

internal class ChatScreenActivityUpdateTitleClosure2(private val database: FirebaseDatabase, private val menuController: MenuController, private val listenerKiller: ListnerKiller): (Try<UserCache.ChatUser>) -> Unit {
    override fun invoke(output: Try<UserCache.ChatUser>) {
        output.success { user ->
            val reference = database.getReference("users").child(user.id).child("state")
            // The listener is passed to listenerKiller together with the reference it is attached
            // to.
            listenerKiller.addListener(reference, reference.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A missing state node leaves the subtitle empty.
                    var subtitle = ""
                    if (dataSnapshot.exists()) {
                        val online = dataSnapshot.child("online").getValue(Boolean::class.java)
                        val timestamp = dataSnapshot.child("timestamp").getValue(Long::class.java)
                        // The timestamp is scaled by 1000, so it is treated as seconds and
                        // compared with Date().time in milliseconds.
                        val stamp: Long? = if (timestamp != null) timestamp * 1000 else null
                        val diff = Date().time - (stamp ?: 0)
                        // Online needs the flag true and a stamp under 70 000 ms old. A stamp 60 s
                        // old gives "Online", while one 80 s old falls through to getHours. A null
                        // stamp makes diff the full current time, so it never counts as online.
                        subtitle =   if (online == true && diff < 1000 * 70) {
                            "Online"
                        }  else if (stamp != null) {
                            Utilities.getHours(stamp)
                        } else {
                            "??"
                        }
                    }
                    // copy keeps every other menu field and replaces only the subtitle.
                    val currentState = menuController.current.copy(subTitle = subtitle)
                    menuController.update(currentState)
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    AlmaLog.e(databaseError.toException())
                }
            }))

        }.fail {
            val currentState = menuController.current.copy(subTitle = "")
            menuController.update(currentState)
        }
    }
}

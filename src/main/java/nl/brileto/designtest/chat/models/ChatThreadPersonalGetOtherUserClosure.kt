/*
 * Finds the other participant of a personal chat thread in a Firebase snapshot and looks them up
 * with UserCache.getUsername, passing a closure that wraps this listener. Cancellation reports a
 * failed Try through result.
 */
package nl.brileto.designtest.chat.models

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import nl.brileto.designtest.utilities.Try

class ChatThreadPersonalGetOtherUserClosure internal constructor(internal val personal: ChatThreadPersonal, internal val result: (Try<UserCache.ChatUser>) -> Unit, internal val database: FirebaseDatabase) : ValueEventListener {
    override fun onCancelled(error: DatabaseError) = result(Try.Fail(error.toException()))

    /**
     * An empty snapshot, or one whose children all have fromId as their key, triggers no lookup,
     * and result is not called from here.
     */
    override fun onDataChange(snapshot: DataSnapshot) {
        // The other participant is the first child that is not the sender
        snapshot.children
                .firstOrNull { it.key != personal.fromId }
                ?.also { data -> UserCache.getUsername(database, data.key!!, ChatThreadPersonalGetOtherUserOnDataChangeClosure1x1(this)) }
    }
}

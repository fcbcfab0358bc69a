package nl.brileto.designtest.chat.models

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Try

/**
 * A conversation between two users, stored at conversations/{location}
 */
class ChatThreadPersonal(location: String, myId: String) : ChatThread(location, myId) {

    fun getOtherUser(database: FirebaseDatabase, result: (Try<UserCache.ChatUser>) -> Unit) {
        database.getReference("conversations").child(id).child("users")
                .addListenerForSingleValueEvent(ChatThreadPersonalGetOtherUserClosure(this, result, database))
    }

    override fun getTitle(database: FirebaseDatabase, result: (String, String) -> Unit) {
        getOtherUser(database, ChatThreadPersonalGetTitleClosure(result))
    }

    override fun unreadCountReferences(database: FirebaseDatabase, result: (List<DatabaseReference>) -> Unit) {
        database.getReference("conversations").child(id).child("users").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                result(snapshot.children.mapNotNull { it.key }.filter { it != fromId }.map { other ->
                    database.getReference("users").child(other).child("conversations").child(fromId).child("unreadCount")
                })
            }

            override fun onCancelled(error: DatabaseError) {
                AlmaLog.e(error.toException())
            }
        })
    }
}

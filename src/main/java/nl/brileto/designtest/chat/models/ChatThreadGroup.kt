package nl.brileto.designtest.chat.models

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import nl.brileto.designtest.utilities.AlmaLog

/**
 * A group conversation, stored at conversations/{groupId} with its title and image_url
 */
class ChatThreadGroup(groupId: String, myId: String) : ChatThread(groupId, myId) {

    val identifier: String
        get() = id

    override fun getTitle(database: FirebaseDatabase, result: (String, String) -> Unit) {
        database.getReference("conversations").child(id).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                result(snapshot.child("title").getValue(String::class.java) ?: "",
                        snapshot.child("image_url").getValue(String::class.java) ?: "")
            }

            override fun onCancelled(error: DatabaseError) {
                AlmaLog.e(error.toException())
                result("Fail", "")
            }
        })
    }

    override fun unreadCountReferences(database: FirebaseDatabase, result: (List<DatabaseReference>) -> Unit) {
        database.getReference("conversations").child(id).child("users").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                result(snapshot.children.mapNotNull { it.key }.filter { it != fromId }.map { member ->
                    database.getReference("users").child(member).child("groups").child(id).child("unreadCount")
                })
            }

            override fun onCancelled(error: DatabaseError) {
                AlmaLog.e(error.toException())
            }
        })
    }
}

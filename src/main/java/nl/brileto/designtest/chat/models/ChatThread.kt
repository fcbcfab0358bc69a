package nl.brileto.designtest.chat.models

import android.app.Activity
import android.content.Intent

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import nl.brileto.designtest.activities.ChatScreenActivity
import nl.brileto.designtest.chat.utilites.ListnerKiller
import nl.brileto.designtest.chat.utilites.addValueEventListenerWithListenerKiller
import nl.brileto.designtest.extensions.putParentNode
import nl.brileto.designtest.extensions.putSomeObject
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Try

/**
 * A conversation in the chat database: conversations/{id}/{users, messages}; fromId is the current user
 */
abstract class ChatThread(val id: String, val fromId: String) {

    var unreadCount: Int? = null

    val senderId: String
        get() = fromId

    internal fun messagesReference(database: FirebaseDatabase): DatabaseReference =
            database.getReference("conversations").child(id).child("messages")

    /** Title and image url of the conversation */
    abstract fun getTitle(database: FirebaseDatabase, result: (String, String) -> Unit)

    /** The unread count references of the other members, which a new message raises */
    internal abstract fun unreadCountReferences(database: FirebaseDatabase, result: (List<DatabaseReference>) -> Unit)

    fun getLastMessage(database: FirebaseDatabase, listenerKiller: ListnerKiller, result: (Try<ChatMessage>) -> Unit) {
        messagesReference(database).orderByKey().limitToLast(1).addValueEventListenerWithListenerKiller(listenerKiller) {
            it.success { snapshot ->
                val last = snapshot.children.lastOrNull()
                if (last != null) {
                    result(Try.Success(ChatMessage.fromDataSnapshot(last)))
                } else {
                    result(Try.Fail(Exception("No messages in conversation $id")))
                }
            }.fail { result(Try.Fail(it)) }
        }
    }

    fun getMessages(database: FirebaseDatabase, listenerKiller: ListnerKiller, result: (Try<List<ChatMessage>>) -> Unit) {
        messagesReference(database).orderByKey().addValueEventListenerWithListenerKiller(listenerKiller) {
            it.success { snapshot ->
                result(Try.Success(snapshot.children.map { message -> ChatMessage.fromDataSnapshot(message) }))
            }.fail { result(Try.Fail(it)) }
        }
    }

    fun commitNewMessage(database: FirebaseDatabase, message: ChatMessage, result: (Try<ChatMessage>) -> Unit) {
        messagesReference(database).push().setValue(message.toMap()) { e, _ ->
            if (e != null) {
                result(Try.Fail(e.toException()))
            } else {
                unreadCountReferences(database) { references -> references.forEach { raiseCount(it) } }
                result(Try.Success(message))
            }
        }
    }

    private fun raiseCount(reference: DatabaseReference) {
        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                reference.setValue((snapshot.getValue(Int::class.java) ?: 0) + 1)
            }

            override fun onCancelled(error: DatabaseError) {
                AlmaLog.e(error.toException())
            }
        })
    }

    fun startChatActivityForThread(activity: Activity, node: Node) {
        val intent = Intent(activity, ChatScreenActivity::class.java)
        intent.putSomeObject(this)
        intent.putParentNode(node)
        activity.startActivity(intent)
    }
}

/*
 * Models a chat user and its Firebase Realtime Database work: loading the user and its personal
 * and group threads from "users/<id>", joining or creating a group conversation, and finding or
 * creating a one-to-one conversation. Reads use single-value listeners, or a continuous listener
 * registered with a ListnerKiller, and report through a Try callback. startChatWith first looks
 * for the user's own location pointer and falls back to createNewChat only when that node is
 * absent. In the chat-starting methods the callback gets its thread before the writes finish, and
 * write failures are only logged.
 */
package nl.brileto.designtest.chat.models

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.util.Date
import nl.brileto.designtest.chat.utilites.ListnerKiller
import nl.brileto.designtest.chat.utilites.addValueEventListenerWithListenerKiller
import nl.brileto.designtest.link.ExternChatGroupLink
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Try

/**
 * id is the key of the user's node under "users"; conversations holds personal threads first, then
 * group threads, as built by fromDataSnapshot.
 */
data class ChatAuthUser(val id: String, val conversations: List<ChatThread>) {



    /**
     * Reads "conversations/<targetId>" once, then may write a default group and a membership
     * entry, and always hands back a ChatThreadGroup for the target without waiting for those
     * writes.
     */
    fun startChatWithGroup(
        database: FirebaseDatabase,
        receipient: ExternChatGroupLink,
        result: (Try<ChatThread>) -> Unit
    ) {
        // 1 get the conversation
        database.getReference("conversations")
            .child(receipient.targetId)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                // Only a failed read reaches the caller as Fail; the original database error is
                // kept as the cause.
                override fun onCancelled(p0: DatabaseError) {
                    result.invoke(
                        Try.Fail(
                            Exception(
                                "Could not get group",
                                p0.toException()
                            )
                        )
                    )
                }

                override fun onDataChange(p0: DataSnapshot) {
                    // create the group if it does not exist yet
                    if (!p0.exists()) {
                        // A missing group is created as publicly joinable and readable, with title
                        // and image taken from the link; since p0 has no "users" child in this
                        // case, the membership step below also runs in the same pass when join is
                        // true.
                        val newMessageMap = mapOf(
                            "image_url" to receipient.imageUrl,
                            "public_joinable" to true,
                            "public_readable" to true,
                            "title" to receipient.groupTitle
                        )
                        // setValue replaces the whole node, but it only runs when the node did not
                        // exist, so existing members are untouched; errors are logged with the
                        // reference path.
                        database.getReference("conversations")
                            .child(receipient.targetId)
                            .setValue(newMessageMap) { e, r ->
                                if (e != null) {
                                    AlmaLog.d("Path $r")
                                    AlmaLog.e(Exception("startChatWithGroup, conf changeA", e.toException()))

                                }
                            }
                    }
                    // 5 check if current user is in there
                    if (!p0.child("users").hasChild(id) && receipient.join) {
                        // Membership stores the user id as both key and value, the same shape
                        // createNewChat uses; the unread counter for the group starts at 0
                        // alongside it.
                        database.getReference("conversations")
                            .child(receipient.targetId)
                            .child("users")
                            .child(id)
                            .setValue(id, ChatAuthUserStartChatWithGroupOnDataChangeClosure1x2)

                        // write unread count
                        database.getReference("users")
                            .child(id)
                            .child("groups")
                            .child(receipient.targetId)
                            .child("unreadCount")
                            .setValue(0, ChatAuthUserStartChatWithGroupOnDataChangeClosure1x3)
                    }

                    //start a new chat here
                    val conv = ChatThreadGroup(
                        receipient.targetId,
                        id
                    )
                    // Success is reported even when join is false and the user is not a member,
                    // and even if the writes above later fail.
                    result.invoke(Try.Success(conv))
                }

            })

    }

    /**
     * Looks up "users/<id>/conversations/<receipient>" once; an existing node means a conversation
     * key already exists to reuse, otherwise a new one is created.
     */
    fun startChatWith(
        database: FirebaseDatabase,
        receipient: String,
        result: (Try<ChatThread>) -> Unit
    ) {
        // 1 get the conversation
        database.getReference("users")
            .child(this.id)
            .child("conversations")
            .child(receipient)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                // Unlike startChatWithGroup, the database exception is passed on without a
                // wrapping message.
                override fun onCancelled(p0: DatabaseError) {
                    result.invoke(
                        Try.Fail(
                            p0.toException()
                        )
                    )
                }

                override fun onDataChange(p0: DataSnapshot) {
                    // 2 reuse the existing conversation location if there is one
                    if (p0.exists()) {
                        // get the location
                        val conversationLocation = p0.child("location").getValue(String::class.java)!!
                        // start a new chatthread
                        val ct = ChatThreadPersonal(conversationLocation, id)
                        // The thread points at the stored conversation key, not at the recipient
                        // id.
                        result.invoke(Try.Success(ct))
                    } else {
                        // 3 no conversation yet, create one
                        createNewChat(database, receipient, result)
                    }
                }

            })
    }

    /**
     * Creates a conversation under a fresh push key, registers both users in it and writes a
     * location pointer on each side, so a later startChatWith from either user finds the same key.
     */
    private fun createNewChat(
        database: FirebaseDatabase,
        receipient: String,
        result: (Try<ChatThread>) -> Unit
    ) {
        val ref = database.getReference("conversations")
            .push()
        //4 if no conversatino location has been created, make one
        val conPush = ref
        // this key
        val key = conPush.key
        // push() produces the key locally; only with a key can the pointers be written, otherwise
        // the caller gets Fail and nothing is written.
        if (key != null) {
            // if the key is not null create the user database entries
            val conv = ChatThreadPersonal(key, id)
            // Each participant id maps to itself; if receipient equals fromId the map collapses to
            // one entry.
            val newMessageMap = mapOf(
                conv.fromId to conv.fromId,
                receipient to receipient
            )
            // set users for the new conversatiino
            database.getReference("conversations").child(key)
                .child("users")
                .setValue(newMessageMap) { e, r ->
                    if (e != null) {
                        AlmaLog.d("Path $r")
                        AlmaLog.e(Exception("CreateNewChat Error A", e.toException()))

                    }
                }
            // now create a location node and point to that
            database.getReference("users")
                .child(conv.fromId)
                .child("conversations")
                .child(receipient)
                .child("location")
                .setValue(key) { e, r ->
                    if (e != null) {
                        AlmaLog.d("Path $r")
                        AlmaLog.e(Exception("CreateNewChat Error B", e.toException()))
                    }
                }
            // Mirror pointer keyed by the initiator's id, so the recipient's own lookup resolves
            // to this same conversation.
            database.getReference("users")
                .child(receipient)
                .child("conversations")
                .child(conv.fromId)
                .child("location")
                .setValue(key) { e, r ->
                    if (e != null) {
                        AlmaLog.d("Path $r")
                        AlmaLog.e(Exception("CreateNewChat Error C", e.toException()))
                    }
                }
            // Reported as success right after the three writes are issued, before any of them
            // confirm.
            result.invoke(Try.Success(conv))
        }
        else {
            result.invoke(Try.Fail(Exception("No new conversations could be added")))
        }
    }


    companion object {
        /**
         * Builds the user purely from the snapshot: personal threads come from "conversations"
         * children that have a string "location", and group threads from every "groups" child key.
         * For example, three conversation children with one lacking a location plus one group
         * yield three threads.
         */
        fun fromDataSnapshot(data: DataSnapshot): ChatAuthUser {
            val key = data.key

            val conversations = data
                .child("conversations")
                .children
                .map { it ->
                    it.child("location").getValue(String::class.java)
                        ?.let { location ->
                            ChatThreadPersonal(
                                location,
                                data.key!!
                            ).apply {
                                // unreadCount stays null when the child is missing or not readable
                                // as an Int.
                                unreadCount = it.child("unreadCount").getValue(Int::class.java)
                            }
                        }
                }
                .filterNotNull()
            // Group children need no location; the child key itself is the conversation id.
            val groups = data
                .child("groups")
                .children
                .map { it ->
                    ChatThreadGroup(it.key!!, data.key!!).apply {
                        unreadCount = it.child("unreadCount").getValue(Int::class.java)
                    }
                }
            // The user id is the snapshot key, and personal threads are listed before groups.
            return ChatAuthUser(data.key!!, conversations + groups)
        }

        /**
         * Single read of "users/<userid>"; a missing node is reported as Fail naming the id, not
         * as an empty user.
         */
        fun getAuthUser(
            database: FirebaseDatabase,
            userid: String,
            result: (Try<ChatAuthUser>) -> Unit
        ) {

            database.getReference("users")
                .child(userid)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.exists()) {
                            val user = ChatAuthUser.fromDataSnapshot(dataSnapshot)
                            result.invoke(Try.Success(user))

                        } else {
                            result.invoke(Try.Fail(Exception("User not found $userid")))
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        result.invoke(Try.Fail(
                            Exception("Get USer", error.toException())
                        ))}
                })
        }

        /**
         * Same parsing as getAuthUser, but the listener stays attached through the given
         * listenerKiller, so result can run many times, once per change, each time with a freshly
         * built ChatAuthUser.
         */
        fun getAuthUserContinous(
            database: FirebaseDatabase,
            listenerKiller: ListnerKiller,
            userid: String,
            result: (Try<ChatAuthUser>) -> Unit
        ) {

            database.getReference("users")
                .child(userid)
                .addValueEventListenerWithListenerKiller(listenerKiller) {
                    // A missing node on any update produces Fail; the listener itself keeps
                    // running.
                    it.success {
                        if (it.exists()) {
                            val user = ChatAuthUser.fromDataSnapshot(it)
                            result.invoke(Try.Success(user))

                        } else {
                            result.invoke(Try.Fail(Exception("User not found $userid")))
                        }
                    }.fail {
                        result.invoke(
                            Try.Fail(
                                Exception("continiours user", it)
                            )
                        )
                    }
                }
        }

        /**
         * Creates the user node implicitly by writing only "state/lastwakeup" in whole seconds
         * (for example 12_345_678 ms becomes 12_345), and waits for the write before calling back
         * with the given id.
         */
        fun createUser(database: FirebaseDatabase, myUser: String, result: (Try<String>) -> Unit) {
            database.getReference("users")
                .child(myUser)
                .child("state")
                .child("lastwakeup")
                .setValue(Date().time / 1000) { e, _ ->
                    if (e == null) {
                        result(
                            Try.Success(myUser)
                        )
                    } else {
                        // Failure is both logged and returned, with the database error as the
                        // cause.
                        AlmaLog.e(Exception("createUser Error A", e.toException()))
                        result(Try.Fail(
                            Exception("could not create user", e.toException())
                        ))
                    }
                }
        }
    }
}

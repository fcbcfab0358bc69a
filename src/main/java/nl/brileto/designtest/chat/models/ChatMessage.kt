/*
 * Chat message model mapped to and from realtime-database nodes. toMap stores the timestamp in
 * seconds and fromDataSnapshot multiplies it back to milliseconds, so sub-second precision is lost
 * on a round trip.
 */
package nl.brileto.designtest.chat.models

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference

data class ChatMessage(
    val content: String,
    val fromID: String,
    val isRead: Boolean,
    val type: String,
    val width: Int? = null,
    val height: Int? = null,
    val timestamp: Long
) {

    /**
     * Set only for unread messages read from a snapshot, pointing at that node's isRead child.
     */
    var isUnreadRefrence: DatabaseReference? = null

    fun toMap(): Map<String, Any> {
        // Integer division, so 12345 ms is stored as 12.
        var map = mapOf("content" to content, "type" to type, "fromID" to fromID, "timestamp" to timestamp / 1000, "isRead" to isRead)

        // Dimensions are written only as a pair; if either is null, neither is written.
        if (height != null && width != null) {
            map = map + mapOf("width" to width, "height" to height)
        }
        return map
    }


    companion object {
        fun fromDataSnapshot(data: DataSnapshot): ChatMessage {
            // Content, type, fromID and isRead are required: a missing value throws here.
            val content = data.child("content").getValue(String::class.java)!!
            val type = data.child("type").getValue(String::class.java)!!
            val fromId = data.child("fromID").getValue(String::class.java)!!
            var width: Int? = data.child("width").getValue(Int::class.java)
            // A stored 0 counts as absent, as when toMap omitted it.
            if (width != null && width == 0) width = null
            var height: Int? = data.child("height").getValue(Int::class.java)
            if (height != null && height == 0) height = null
            // A missing timestamp becomes 0 rather than throwing.
            val timestamp = (data.child("timestamp").getValue(Long::class.java)?.let { it * 1000 }) ?: 0L
            val isRead = data.child("isRead").getValue(Boolean::class.java)!!

            val msg = ChatMessage(content, fromId, isRead, type, width, height, timestamp)

            if (!isRead) msg.isUnreadRefrence = data.child("isRead").ref


            return msg
        }
    }
}

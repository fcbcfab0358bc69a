/*
 * Formats a message timestamp as a short relative label by comparing it with the current clock:
 * the time of day if it is within the last 24 hours, "Yesterday" if it is between 24 and 48 hours
 * old, and the short locale date if it is older.
 */
package nl.brileto.designtest.chat.utilites

import java.text.DateFormat
import java.util.Date
import java.util.Locale

object Utilities {

    fun getHours(time: Long): String {
        val messageTime = Date(time)
        val now = Date()
        val yesterday = now.time - (1000 * 60 * 60 * 24)
        val twoDaysAgo = now.time - (1000 * 60 * 60 * 24) - (1000 * 60 * 60 * 24)
        var date = ""
        // The boundaries fall into the "Yesterday" branch: a message exactly 24 or 48 hours old
        // gets "Yesterday", and a future timestamp counts as recent. For example, 30 hours ago is
        // neither above yesterday nor below twoDaysAgo, so it gets "Yesterday".
        if (time > yesterday || time < twoDaysAgo) {
            if (time < yesterday) {
                // older than two days
                date = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(messageTime)
            } else {
                // within the last 24 hours
                date = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(messageTime)
            }
        } else {
            // between 24 and 48 hours ago
            date = "Yesterday"
        }

        return date
    }
}

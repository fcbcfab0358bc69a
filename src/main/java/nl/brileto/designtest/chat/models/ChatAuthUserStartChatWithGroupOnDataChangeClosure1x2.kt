/*
 * Firebase write-completion listener that does nothing on success; on failure it logs the target
 * reference path, then the database error wrapped in an exception.
 */
package nl.brileto.designtest.chat.models

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

import nl.brileto.designtest.utilities.AlmaLog

internal object ChatAuthUserStartChatWithGroupOnDataChangeClosure1x2 : DatabaseReference.CompletionListener {
    override fun onComplete(e: DatabaseError?, r: DatabaseReference) {
        if (e != null) {
            AlmaLog.d("Path $r")
            AlmaLog.e(Exception("startChatWithGroup, conf changeB", e.toException()))
        }
    }
}

/*
 * Completion listener for Realtime Database writes that logs the error as an exception when the
 * write fails and does nothing on success.
 */
package nl.brileto.designtest.chat.utilites

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

import nl.brileto.designtest.utilities.AlmaLog

object ChatAdapterReceivedMessageHolderBindClosure6 : DatabaseReference.CompletionListener {

    override fun onComplete(e: DatabaseError?, r: DatabaseReference) {
        if (e != null) {
            AlmaLog.e(e.toException())
        }
    }
}

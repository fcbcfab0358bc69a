/*
 * Adds a way to attach a Firebase value listener to a query whose callbacks arrive as one Try
 * result. The listener is handed to the given ListnerKiller together with the query before it is
 * attached.
 */
@file:JvmName("UtilitiesKt")

package nl.brileto.designtest.chat.utilites

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import nl.brileto.designtest.utilities.Try

fun Query.addValueEventListenerWithListenerKiller(listnerKiller: ListnerKiller, result: (Try<DataSnapshot>) -> Unit) {

    // Every data change calls result with Try.Success, so result can run many times. A
    // cancellation calls it once with Try.Fail, holding the error converted to an exception.
    var listener = object: ValueEventListener {
        override fun onCancelled(p0: DatabaseError) {
            result(Try.Fail(p0.toException()))
        }

        override fun onDataChange(p0: DataSnapshot) {
            result(Try.Success(p0))
        }

    }

    listnerKiller.addListener(this, listener)

    addValueEventListener(listener)
}

/*
 * Records query and listener pairs so that onDestroy can detach every registered listener from its
 * query in one call.
 */
package nl.brileto.designtest.chat.utilites

import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

class ListnerKiller {

    private var querylisteners: List<Pair<Query, ValueEventListener>> = emptyList()

    fun addListener(d: Query, l: ValueEventListener) {
        querylisteners = querylisteners + Pair(d, l)
    }


    fun onDestroy() {
        querylisteners.forEach {
            it.first.removeEventListener(it.second)
        }
    }
}

// Stands in for firebase-database's ValueEventListener (com.google.firebase.database.ValueEventListener).
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

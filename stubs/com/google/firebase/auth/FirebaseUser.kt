// Stands in for firebase-auth's FirebaseUser (com.google.firebase.auth.FirebaseUser): the signed-in user's id.
package com.google.firebase.auth

class FirebaseUser internal constructor(val uid: String) {
    override fun equals(other: Any?): Boolean = other is FirebaseUser && other.uid == uid
    override fun hashCode(): Int = uid.hashCode()
    override fun toString(): String = "FirebaseUser(uid=$uid)"
}

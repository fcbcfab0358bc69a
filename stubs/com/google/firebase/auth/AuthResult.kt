// Stands in for firebase-auth's AuthResult (com.google.firebase.auth.AuthResult): the outcome of a sign-in.
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser)

// Stands in for firebase-database's DatabaseError and DatabaseException (com.google.firebase.database).
package com.google.firebase.database

class DatabaseError private constructor(val code: Int, val message: String, val details: String) {

    fun toException(): DatabaseException = DatabaseException("Firebase Database error: $message")

    override fun toString(): String = "DatabaseError: $message"

    companion object {
        const val UNKNOWN_ERROR = -999

        @JvmStatic
        fun fromException(e: Throwable): DatabaseError = DatabaseError(UNKNOWN_ERROR, e.message ?: e.toString(), android.util.Log.getStackTraceString(e))
    }
}

class DatabaseException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

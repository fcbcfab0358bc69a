// Stands in for firebase-database's DatabaseReference (com.google.firebase.database.DatabaseReference): a location in the
// in-memory tree; writes apply at once, then the completion listeners and the listeners on the location run on the main looper.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.Random

class DatabaseReference internal constructor(repo: Repo, path: List<String>) : Query(repo, path, QueryParams()) {

    fun interface CompletionListener {
        fun onComplete(error: DatabaseError?, ref: DatabaseReference)
    }

    override val ref: DatabaseReference
        get() = this

    val key: String?
        get() = path.lastOrNull()

    val root: DatabaseReference
        get() = DatabaseReference(repo, emptyList())

    fun child(pathString: String): DatabaseReference = DatabaseReference(repo, path + Path.split(pathString))

    /** A child at a new, unique, chronologically sortable key. */
    fun push(): DatabaseReference = child(PushIdGenerator.next())

    fun setValue(value: Any?): Task<Void> = complete(null) { repo.write(path, value) }

    fun setValue(value: Any?, listener: CompletionListener): Task<Void> = complete(listener) { repo.write(path, value) }

    private fun complete(listener: CompletionListener?, write: () -> Unit): Task<Void> {
        val source = TaskCompletionSource<Void>()
        try {
            write()
            repo.post { listener?.onComplete(null, this) }
            source.setResult(null)
        } catch (e: DatabaseException) {
            repo.post { listener?.onComplete(DatabaseError.fromException(e), this) }
            source.setException(e)
        }
        return source.task
    }

    override fun equals(other: Any?): Boolean = other is DatabaseReference && other.repo === repo && other.path == path

    override fun hashCode(): Int = repo.hashCode() * 31 + path.hashCode()

    override fun toString(): String = repo.url.trimEnd('/') + "/" + path.joinToString("/")
}

/** Push ids: 8 characters of time then 12 random ones, increasing when made in the same millisecond. */
internal object PushIdGenerator {
    private const val CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
    private val random = Random()
    private var lastTime = 0L
    private val lastRandom = IntArray(12)

    @Synchronized
    fun next(): String {
        var now = System.currentTimeMillis()
        val duplicate = now == lastTime
        lastTime = now
        val timeChars = CharArray(8)
        for (i in 7 downTo 0) {
            timeChars[i] = CHARS[(now % 64).toInt()]
            now /= 64
        }
        if (!duplicate) {
            for (i in 0 until 12) lastRandom[i] = random.nextInt(64)
        } else {
            var i = 11
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i] = 0
                i--
            }
            if (i >= 0) lastRandom[i]++
        }
        return String(timeChars) + lastRandom.joinToString("") { CHARS[it].toString() }
    }
}

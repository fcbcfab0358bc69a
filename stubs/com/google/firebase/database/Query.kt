// Stands in for firebase-database's Query (com.google.firebase.database.Query): a location plus ordering/limit, evaluated
// against the in-memory tree; listeners fire on the main looper when the result changes.
package com.google.firebase.database

open class Query internal constructor(internal val repo: Repo, internal val path: List<String>, internal val params: QueryParams) {

    internal open val ref: DatabaseReference
        get() = DatabaseReference(repo, path)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        repo.register(this, listener, false)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        repo.register(this, listener, true)
    }

    fun removeEventListener(listener: ValueEventListener) = repo.unregister(listener, path)

    /** Children in key order (the order the tree keeps anyway). */
    fun orderByKey(): Query = Query(repo, path, params)

    fun limitToLast(limit: Int): Query = Query(repo, path, params.copy(limitToLast = limit))
}

internal data class QueryParams(val limitToLast: Int? = null) {

    /** The query result for the node at the query's location, as an ordered copy. */
    fun apply(node: Any?): Any? {
        val limit = limitToLast
        if (limit == null || node !is Map<*, *>) return Repo.deepCopy(node)
        return LinkedHashMap<String, Any?>().also { m -> node.entries.toList().takeLast(limit).forEach { (k, v) -> m[k.toString()] = Repo.deepCopy(v) } }
    }
}

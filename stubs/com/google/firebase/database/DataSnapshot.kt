// Stands in for firebase-database's DataSnapshot (com.google.firebase.database.DataSnapshot): an unchangeable copy of the
// data at a location (or a query's result, in its order).
package com.google.firebase.database

class DataSnapshot internal constructor(val ref: DatabaseReference, private val node: Any?) {

    val key: String?
        get() = ref.key

    val children: Iterable<DataSnapshot>
        get() = (node as? Map<*, *>)?.map { (k, v) -> DataSnapshot(ref.child(k.toString()), v) } ?: emptyList()

    fun exists(): Boolean = node != null

    fun child(path: String): DataSnapshot = DataSnapshot(ref.child(path), Repo.valueAt(node, Path.split(path)))

    fun hasChild(path: String): Boolean = Repo.valueAt(node, Path.split(path)) != null

    fun <T> getValue(valueType: Class<T>): T? = Values.convert(node, valueType)

    override fun toString(): String = "DataSnapshot { key = $key, value = $node }"
}

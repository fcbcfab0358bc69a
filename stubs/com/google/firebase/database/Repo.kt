// Stands in for firebase-database (com.google.firebase.database), not served: the in-memory data tree of one database
// (one app + url), shared by every FirebaseDatabase instance of it, with the listeners registered on it.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import java.lang.reflect.Modifier
import java.util.TreeMap

internal class Repo(val url: String) {
    private var root: Any? = null
    private val registrations = mutableListOf<Registration>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** A listener on a query; it fires when the query's result differs from what it last delivered. */
    inner class Registration(val query: Query, val listener: ValueEventListener, val once: Boolean) {
        var delivered = false
        var last: Any? = null
        var removed = false
    }

    fun post(block: () -> Unit) {
        mainHandler.post(block)
    }

    // ---- reading ----

    fun readQuery(query: Query): Any? = synchronized(this) { query.params.apply(valueAt(root, query.path)) }

    // ---- writing ----

    fun write(path: List<String>, value: Any?) {
        val normalized = Values.normalize(value)
        synchronized(this) { root = setAt(root, path, normalized) }
        changed(listOf(path))
    }

    // ---- listeners ----

    fun register(query: Query, listener: ValueEventListener, once: Boolean) {
        val reg = Registration(query, listener, once)
        synchronized(this) { registrations += reg }
        post { deliver(reg) }
    }

    /** Removes the registrations of [listener] at [path]. */
    fun unregister(listener: ValueEventListener, path: List<String>) {
        synchronized(this) {
            registrations.filter { it.listener === listener && it.query.path == path }.forEach {
                it.removed = true
                registrations.remove(it)
            }
        }
    }

    private fun changed(paths: List<List<String>>) {
        val affected = synchronized(this) {
            registrations.filter { reg -> paths.any { Path.related(reg.query.path, it) } }
        }
        affected.forEach { reg -> post { deliver(reg) } }
    }

    private fun deliver(reg: Registration) {
        if (reg.removed) return
        val current = readQuery(reg.query)
        val first = !reg.delivered
        if (!first && current == reg.last) return
        reg.delivered = true
        reg.last = current
        if (reg.once) synchronized(this) { reg.removed = true; registrations.remove(reg) }
        reg.listener.onDataChange(DataSnapshot(reg.query.ref, current))
    }

    companion object {
        private val repos = mutableMapOf<String, Repo>()

        fun get(appName: String, url: String): Repo = synchronized(repos) { repos.getOrPut("$appName|$url") { Repo(url) } }

        fun valueAt(node: Any?, path: List<String>): Any? {
            var current = node
            for (segment in path) {
                current = (current as? Map<*, *>)?.get(segment) ?: return null
            }
            return current
        }

        /** Returns the new node after writing [value] (null = delete) at [path]; empty maps are pruned. */
        fun setAt(node: Any?, path: List<String>, value: Any?): Any? {
            if (path.isEmpty()) return value
            @Suppress("UNCHECKED_CAST")
            val map: TreeMap<String, Any> = (node as? TreeMap<String, Any>) ?: TreeMap(Path.keyComparator)
            val child = setAt(map[path[0]], path.subList(1, path.size), value)
            if (child == null) map.remove(path[0]) else map[path[0]] = child
            return if (map.isEmpty()) null else map
        }

        /** A copy that no later write can change; maps keep their order. */
        fun deepCopy(node: Any?): Any? = if (node is Map<*, *>) {
            LinkedHashMap<String, Any?>().also { copy -> node.forEach { (k, v) -> copy[k.toString()] = deepCopy(v) } }
        } else node
    }
}

internal object Path {
    fun split(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }

    fun related(a: List<String>, b: List<String>): Boolean {
        val n = minOf(a.size, b.size)
        return a.subList(0, n) == b.subList(0, n)
    }

    private fun intKey(key: String): Int? = if (key.matches(Regex("-?[0-9]{1,10}"))) key.toIntOrNull() else null

    /** Firebase key order: integer keys first (numerically), then the other keys as strings. */
    val keyComparator: Comparator<String> = Comparator { a, b ->
        val ia = intKey(a)
        val ib = intKey(b)
        when {
            ia != null && ib != null -> ia.compareTo(ib)
            ia != null -> -1
            ib != null -> 1
            else -> a.compareTo(b)
        }
    }
}

/** Conversion between the values the app passes/reads and the stored tree (maps, String, Long, Double, Boolean). */
internal object Values {
    fun normalize(value: Any?): Any? = when (value) {
        null -> null
        is String, is Boolean -> value
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Float, is Double -> {
            val d = (value as Number).toDouble()
            if (d == Math.floor(d) && !d.isInfinite() && Math.abs(d) < 9.007199254740992E15) d.toLong() else d
        }
        is Enum<*> -> value.name
        is Char -> value.toString()
        is Map<*, *> -> {
                val map = TreeMap<String, Any>(Path.keyComparator)
            value.forEach { (k, v) -> normalize(v)?.let { map[k.toString()] = it } }
            if (map.isEmpty()) null else map
        }
        is Collection<*> -> normalize(value.withIndex().associate { it.index.toString() to it.value })
        is Array<*> -> normalize(value.toList())
        is Query, is DataSnapshot, is FirebaseDatabase -> throw DatabaseException("Serializing a ${value.javaClass.simpleName} is not supported")
        else -> normalize(beanToMap(value))
    }

    private fun beanToMap(bean: Any): Map<String, Any?> {
        val result = LinkedHashMap<String, Any?>()
        bean.javaClass.methods.filter { m ->
            m.parameterTypes.isEmpty() && !Modifier.isStatic(m.modifiers) && m.declaringClass != Any::class.java &&
                    ((m.name.startsWith("get") && m.name.length > 3) || (m.name.startsWith("is") && m.name.length > 2 && m.returnType == java.lang.Boolean.TYPE))
        }.forEach { m ->
            val raw = if (m.name.startsWith("get")) m.name.substring(3) else m.name.substring(2)
            result[raw.replaceFirstChar { it.lowercaseChar() }] = m.invoke(bean)
        }
        bean.javaClass.fields.filter { !Modifier.isStatic(it.modifiers) }.forEach { result[it.name] = it.get(bean) }
        return result
    }

    /** The plain Java value: maps become HashMaps, maps with keys 0..n become lists. */
    fun toJava(node: Any?): Any? {
        if (node !is Map<*, *>) return node
        val ints = node.keys.mapNotNull { k -> k.toString().takeIf { it.matches(Regex("0|[1-9][0-9]{0,8}")) }?.toInt() }
        if (ints.size == node.size && ints.isNotEmpty() && ints.maxOrNull()!! < 2 * node.size) {
            val list = ArrayList<Any?>()
            for (i in 0..ints.maxOrNull()!!) list.add(toJava(node[i.toString()]))
            return list
        }
        return HashMap<String, Any?>().also { m -> node.forEach { (k, v) -> m[k.toString()] = toJava(v) } }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> convert(node: Any?, type: Class<T>): T? {
        if (node == null) return null
        val boxed: Class<*> = when (type) {
            Integer.TYPE -> Integer::class.java
            java.lang.Long.TYPE -> java.lang.Long::class.java
            java.lang.Double.TYPE -> java.lang.Double::class.java
            java.lang.Float.TYPE -> java.lang.Float::class.java
            java.lang.Boolean.TYPE -> java.lang.Boolean::class.java
            else -> type
        }
        fun fail(): Nothing = throw DatabaseException("Failed to convert value of type ${node.javaClass.name} to ${type.simpleName}")
        val result: Any? = when (boxed) {
            Integer::class.java -> (node as? Number)?.let { if (it.toDouble() in Int.MIN_VALUE.toDouble()..Int.MAX_VALUE.toDouble()) it.toInt() else fail() } ?: fail()
            java.lang.Long::class.java -> (node as? Number)?.toLong() ?: fail()
            java.lang.Double::class.java -> (node as? Number)?.toDouble() ?: fail()
            java.lang.Float::class.java -> (node as? Number)?.toFloat() ?: fail()
            java.lang.Boolean::class.java -> node as? Boolean ?: fail()
            String::class.java -> node as? String ?: fail()
            Any::class.java -> toJava(node)
            else -> when {
                Map::class.java.isAssignableFrom(boxed) -> toJava(node) as? Map<*, *> ?: fail()
                List::class.java.isAssignableFrom(boxed) || Collection::class.java.isAssignableFrom(boxed) ->
                    (toJava(node) as? List<*>) ?: (toJava(node) as? Map<*, *>)?.values?.toList() ?: fail()
                boxed.isEnum -> boxed.enumConstants.firstOrNull { (it as Enum<*>).name == node } ?: fail()
                node is Map<*, *> -> toBean(node, boxed)
                else -> fail()
            }
        }
        return result as T?
    }

    private fun toBean(node: Map<*, *>, type: Class<*>): Any {
        val constructor = try {
            type.getDeclaredConstructor().also { it.isAccessible = true }
        } catch (e: NoSuchMethodException) {
            throw DatabaseException("Class ${type.name} does not define a no-argument constructor.")
        }
        val bean = constructor.newInstance()
        node.forEach { (k, v) ->
            val name = k.toString()
            val setterName = "set" + name.replaceFirstChar { it.uppercaseChar() }
            val setter = type.methods.firstOrNull { it.name == setterName && it.parameterTypes.size == 1 }
            if (setter != null) {
                setter.invoke(bean, convert(v, setter.parameterTypes[0]))
            } else {
                type.fields.firstOrNull { it.name == name && !Modifier.isStatic(it.modifiers) }?.let { it.set(bean, convert(v, it.type)) }
            }
        }
        return bean
    }
}

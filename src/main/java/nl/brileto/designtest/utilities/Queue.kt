package nl.brileto.designtest.utilities

/**
 * Simple first-in first-out queue; used as a cache of reusable views.
 */
class Queue<T> {
    private val items = mutableListOf<T>()

    fun push(item: T) {
        items.add(item)
    }

    fun pop(): T? {
        return if (items.isEmpty()) null else items.removeAt(0)
    }

    fun size(): Int = items.size
}

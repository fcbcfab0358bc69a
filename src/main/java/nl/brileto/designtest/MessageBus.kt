/*
 * Keeps objects in a map under random Int ids that callers pass around to fetch or remove them
 * later; the companion get lazily creates and reuses one shared bus.
 */
package nl.brileto.designtest

import java.util.LinkedHashMap
import java.util.Random

class MessageBus {



    private val pool = LinkedHashMap<Int, Any?>()
    private val rng = Random()

    fun put(obj: Any?): Int {
        val id = rng.nextInt()
        pool.put(id, obj)
        return id
    }

    fun get(identifier: Int?): Any? {
        // A null id returns null without touching the map.
        return identifier?.let {
            pool.get(it)
        }
    }

    fun remove(identifier: Int) {
        pool.remove(identifier)
    }

    fun clear() {
        pool.clear()
    }

    companion object {
        var msgbus : MessageBus? = null
        fun get(): MessageBus {
            return msgbus ?: MessageBus().also { msgbus = it }
        }
    }

}

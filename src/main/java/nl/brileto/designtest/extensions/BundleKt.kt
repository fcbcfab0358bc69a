/*
 * Bundle helpers that pass Node, Page and Link objects without serialising them. Each object goes
 * into MessageBus, which returns an int, and only that int is stored under a fixed key. The
 * getters read that key back, with 0 when it is absent, and fetch the object from MessageBus, so
 * each put and get pair must use the same key.
 */
package nl.brileto.designtest.extensions

import android.os.Bundle
import nl.brileto.designtest.MessageBus
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.AlmaLog

/**
 * Reads a boolean stored as a Boolean or as the string "true"/"false" (any case);
 * returns defaultValue when the key is missing or the value is not recognised.
 */
fun Bundle.getBoolFromString(key: String, defaultValue: Boolean): Boolean {
    var result = defaultValue
    get(key)?.let {
        when (it) {
            is String -> {
                when {
                    it.toLowerCase() == "true" -> result = true
                    it.toLowerCase() == "false" -> result = false
                    else -> result = defaultValue
                }
            }
            is Boolean -> result = it
            else -> result = defaultValue
        }
    }
    return result
}

fun Bundle.putParentNode(p: Node?) = putInt("parentNode", MessageBus.get().put(p))

fun Bundle.getParentNode(): Node? = MessageBus.get().get(getInt("parentNode", 0)) as Node?

fun Bundle.putPage(p: Page) = putInt("page", MessageBus.get().put(p))

fun Bundle.getPage(): Page? = MessageBus.get().get(getInt("page", 0)) as Page?

fun Bundle.putLink(p: Link) = putInt("link", MessageBus.get().put(p))

/**
 * A link may also be held as a String, which is parsed with Link.applyString; any other type is
 * logged and gives null.
 */
fun Bundle.getLink(): Link? {
    val test = MessageBus.get().get(getInt("link", 0))
    return when {
        test is Link -> test
        test is String -> Link.applyString(test)
        test == null -> null
        else -> {
            AlmaLog.e(Exception("Linktype is wrong"))
            null
        }
    }
}

/**
 * JvmName keeps these property getters from clashing on the JVM with getParentNode, getPage and
 * getLink.
 */
val Bundle.parentNode: Node? @JvmName("parentNodeProperty") get() = getParentNode()

val Bundle.page: Page? @JvmName("pageProperty") get() = getPage()

val Bundle.link: Link? @JvmName("linkProperty") get() = getLink()

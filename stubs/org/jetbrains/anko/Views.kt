// Stands in for Anko (org.jetbrains.anko, anko-sdk/anko-commons 0.10.x): the View/TextView property extensions and child helpers.
@file:JvmName("AnkoViews")
package org.jetbrains.anko

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(v) = setBackgroundColor(v)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) { background = value }

/** Sets the same padding on all four sides; reads the left padding. */
var View.padding: Int
    get() = paddingLeft
    set(v) = setPadding(v, v, v, v)

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

var TextView.hintTextColor: Int
    get() = currentHintTextColor
    set(v) = setHintTextColor(v)

/** Sets the exact number of lines (TextView.setLines); reads lineCount. */
var TextView.lines: Int
    get() = lineCount
    set(v) = setLines(v)

/** Sets the same margin on all four sides; reads the left margin. */
var ViewGroup.MarginLayoutParams.margin: Int
    get() = leftMargin
    set(v) = setMargins(v, v, v, v)

inline fun <reified T : View> View.find(id: Int): T = findViewById(id) as T

/** The direct children of this view (none when it is not a ViewGroup). */
fun View.childrenSequence(): Sequence<View> {
    val group = this as? ViewGroup ?: return emptySequence()
    return (0 until group.childCount).asSequence().map { group.getChildAt(it) }
}

inline fun ViewGroup.forEachChild(action: (view: View) -> Unit) {
    for (i in 0 until childCount) action(getChildAt(i))
}

inline fun ViewGroup.firstChild(predicate: (View) -> Boolean): View {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (predicate(child)) return child
    }
    throw NoSuchElementException("No element matching predicate was found.")
}

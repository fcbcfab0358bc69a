// Stands in for Anko (org.jetbrains.anko): `setMargin(Int)` as the callers import and call it (the Java-style
// setter of Anko's `MarginLayoutParams.margin`); kept in its own file so that it does not clash with that property.
@file:JvmName("AnkoSetMargin")
package org.jetbrains.anko

import android.view.ViewGroup

fun ViewGroup.MarginLayoutParams.setMargin(v: Int) = setMargins(v, v, v, v)

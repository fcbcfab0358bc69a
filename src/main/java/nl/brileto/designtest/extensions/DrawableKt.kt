/*
 * Provides helpers to read one of an EditText's compound drawables by position and to tint a
 * drawable with an AppColor using SRC_ATOP.
 */
package nl.brileto.designtest.extensions

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.widget.EditText

import nl.brileto.designtest.utilities.AppColor

fun EditText.getCompoundDrawable(location: CompoundDrawableLocations): Drawable? {
    val drawables = compoundDrawables
    // getOrNull returns null when location.number falls outside the array's indices.
    return drawables.getOrNull(location.number)

}

fun Drawable.setColor(color: AppColor) {
    this.setColorFilter(color.toInt(), PorterDuff.Mode.SRC_ATOP)
}

/*
 * Tints a SwitchCompat's thumb and track drawables with separate colors for the checked and
 * unchecked states. It builds one ColorStateList per drawable from a single shared pair of states,
 * converting each AppColor with toInt.
 */
package nl.brileto.designtest.extensions

import android.content.res.ColorStateList
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.drawable.DrawableCompat
import nl.brileto.designtest.utilities.AppColor

fun SwitchCompat.setSwitchColors(thumb_active_color: AppColor, thumb_inactive_color: AppColor,
                                 track_active_color: AppColor, track_inactive_color: AppColor) {

    // A negative attribute matches when the state is absent, so row 0 means unchecked and row 1
    // means checked.
    val thumbStates = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked))


    // The color order must match the state rows: inactive first, then active.
    val thumbColors = intArrayOf(
            thumb_inactive_color.toInt(),
            thumb_active_color.toInt()
    )

    DrawableCompat.setTintList(
            DrawableCompat.wrap(thumbDrawable),
            ColorStateList(thumbStates, thumbColors)
    )
    // The track reuses the thumb's state rows, so its colors also go inactive first, then active.
    DrawableCompat.setTintList(
            DrawableCompat.wrap(trackDrawable),
            ColorStateList(thumbStates, intArrayOf(
                    track_inactive_color.toInt(),
                    track_active_color.toInt()
            ))
    )
}

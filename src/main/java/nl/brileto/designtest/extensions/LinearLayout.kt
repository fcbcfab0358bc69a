/*
 * Rewrites a LinearLayout's own layout params, which its parent reads: either a weight-based width
 * or a fresh set of size, orientation, margins and gravity.
 */
package nl.brileto.designtest.extensions

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

fun LinearLayout.setPercentageWidth(width: Int)
{
    // Existing params are cast, so the parent must be a LinearLayout or the cast throws; new
    // params use width 0 so the weight alone sets the width.
    val params = if(layoutParams != null){layoutParams as LinearLayout.LayoutParams} else {LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)};
    params.weight = width.toFloat();
    layoutParams = params;
}

fun LinearLayout.setSize(width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT, orientation: Int = LinearLayout.HORIZONTAL, margins: List<Int> = listOf(0,0,0,0), gravity: Int = Gravity.START) {
    this.setOrientation(orientation)
    val params = LinearLayout.LayoutParams(width, height)
    // Needs at least four entries, taken in order as left, top, right, bottom.
    params.setMargins(margins[0], margins[1], margins[2], margins[3]);
    params.gravity = gravity
    layoutParams = params
}

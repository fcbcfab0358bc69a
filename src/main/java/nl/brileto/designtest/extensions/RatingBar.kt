/*
 * Extension functions that color rating-bar stars: a plain RatingBar gets its three progress
 * layers tinted, while a MaterialRatingBar gets its filled, background and secondary support tint
 * lists set.
 */
package nl.brileto.designtest.extensions

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.widget.RatingBar
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import nl.brileto.designtest.utilities.AppColor

/**
 * Assumes progressDrawable is a LayerDrawable with at least three layers, otherwise the cast or
 * getDrawable throws; SRC_ATOP keeps each layer's shape and replaces its color.
 */
@Suppress("DEPRECATION")
fun RatingBar.setStarColor(color: AppColor) {
    // for track
    val progress = progressDrawable as LayerDrawable

    val d0 = progress.getDrawable(0)
    d0.setColorFilter(color.toInt(), PorterDuff.Mode.SRC_ATOP)

    val d1 = progress.getDrawable(1)
    d1.setColorFilter(color.toInt(), PorterDuff.Mode.SRC_ATOP)

    val d2 = progress.getDrawable(2)
    d2.setColorFilter(color.toInt(), PorterDuff.Mode.SRC_ATOP)
}


fun MaterialRatingBar.setStarColor(color: AppColor) {
    supportProgressTintList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(color.toInt()))
    supportProgressBackgroundTintList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(color.toInt()))
    supportSecondaryProgressTintList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(color.toInt()))
}

fun MaterialRatingBar.setStarIndicatorColor(color: AppColor) {
    supportProgressTintList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(color.toInt()))
    // The background track goes grey, so unfilled stars stay grey while filled stars take the
    // given color.
    supportProgressBackgroundTintList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(AppColor.grey().toInt()))
    supportSecondaryProgressTintList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(color.toInt()))
}

/*
 * A ViewPager for the gallery image slider that wraps both touch entry points. An
 * IllegalArgumentException thrown by the base pager is logged there rather than passed on.
 */
package nl.brileto.designtest.support

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * Custom ViewPager used within image slider for Gallery
 *
 */
class ImageSliderViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        var changed = false
        try {
            changed = super.onTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            Log.e("VIEW PAGER", "Error in the on touch event of the view pager of the image gallery", e)
        }

        // When the base call throws, changed keeps its false default, so the event is reported as
        // not handled.
        return changed
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        var changed = false
        try {
            changed = super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            Log.e("VIEW PAGER", "Error in the on intercept touch event of the view pager of the image gallery", e)
        }

        // A false result after an exception means the pager does not take the gesture from its
        // children.
        return changed
    }
}

/*
 * A ViewPager whose height matches its tallest page, with an optional fixed duration for
 * page-scroll animations. onMeasure measures each child at the given width with no height limit,
 * then fixes its own height to the largest result. setDurationScroll replaces the pager's private
 * scroller with OwnScroller, which swaps every requested duration for the stored one.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

class WrapViewPager : ViewPager {
    constructor(context: Context, attributeSet: AttributeSet) : super(
        context,
        attributeSet
    ) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is the tallest child, measured without constraint
        var maxChildHeight = 0
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            childView.measure(
                widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    0, MeasureSpec.UNSPECIFIED
                )
            )
            val height = childView.measuredHeight
            if (height > maxChildHeight) {
                maxChildHeight = height
            }
        }
        val exactlyMeasureHeightSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY)
        // The width spec passes through unchanged; with no children the height becomes 0.
        super.onMeasure(widthMeasureSpec, exactlyMeasureHeightSpec)
    }

    fun setDurationScroll(durationScroll: Int) {


        // change mScroller by reflection
        try {
            // mScroller is private in ViewPager, so it is reached by reflection; if this fails,
            // the error is printed and the default scroller stays in place.
            val f = ViewPager::class.java.getDeclaredField("mScroller")
            f.isAccessible = true
            f[this] = OwnScroller(
                context,
                durationScroll
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    inner class OwnScroller : Scroller {
        private var durationScrollMillis = 1
        constructor(context: Context, durationScroll: Int) : super(context, DecelerateInterpolator()) {
            durationScrollMillis = durationScroll
        }

        /**
         * The duration that ViewPager computes is ignored in favour of durationScrollMillis.
         */
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(
                startX,
                startY,
                dx,
                dy,
                durationScrollMillis
            )
        }
    }

}

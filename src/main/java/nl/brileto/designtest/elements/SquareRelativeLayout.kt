/*
 * A RelativeLayout that measures itself as a square: it picks one side length from the incoming
 * specs and passes it to the parent class as an exact width and an exact height.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

open class SquareRelativeLayout(context: Context, attr: AttributeSet) :
    RelativeLayout(context, attr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var finalSize = widthSize
        // An exact width takes priority, then an exact height, and otherwise the smaller of the
        // two sizes is used; for example, AT_MOST 300 by AT_MOST 500 gives EXACTLY 300 on both
        // sides.
        if (widthMode == MeasureSpec.EXACTLY && widthSize > 0) {
            finalSize = widthSize
        } else if (heightMode == MeasureSpec.EXACTLY && heightSize > 0) {
            finalSize = heightSize
        } else if (widthSize < heightSize) {
            finalSize = widthSize
        } else {
            finalSize = heightSize
        }
        val finalMeasureSpec = MeasureSpec.makeMeasureSpec(finalSize, MeasureSpec.EXACTLY)
        super.onMeasure(finalMeasureSpec, finalMeasureSpec)
    }

}

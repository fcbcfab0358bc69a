/*
 * Places children left to right and wraps to a new row when the next child would pass the content
 * width. onMeasure measures each visible child, stores half of each row's unused width in
 * linePadding and keeps one shared row height. onLayout repeats the same wrapping to place the
 * children, shifting each row by its padding when useCentered is set. Both passes must wrap at the
 * same points, because onLayout reads the state that onMeasure left.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

class FlowLayout : ViewGroup {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var lineHeight = 0
    /**
     * For example, with a width of 300, children 100 wide and spacing 10, the third child wraps at
     * lineWidth 220, so the first row gets (300-220)/2 = 40.
     */
    var linePadding : List<Int> = emptyList()

    public var useCentered = true

    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var heightSize = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
        val count = childCount

        var lineWidth = paddingLeft
        var lineHeight = paddingTop
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // Under AT_MOST, children are capped at the available height; otherwise they are measured
        // without a limit.
        val childHeightMeasureSpec = when (heightMode) {
            MeasureSpec.AT_MOST -> MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST)
            else -> MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        }
        linePadding = emptyList()
        var maxWidth = 0

        for (i in 0 until count) {
            val child = getChildAt(i)

            if (child.visibility == GONE) continue

            val lp = child.layoutParams as LayoutParams
            child.measure(
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST),
                childHeightMeasureSpec)
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight + lp.vertical_spacing

            // maxWidth holds the tallest child plus its vertical_spacing seen so far, and every
            // row advances by that one value.
            maxWidth = Math.max(maxWidth, childHeight)

            if(lineWidth + childWidth > widthSize) {

                linePadding = linePadding + (widthSize - lineWidth) / 2

                lineWidth = paddingLeft
                lineHeight += maxWidth
            }

            lineWidth += (childWidth + lp.horizontal_spacing)
        }

        // This records the padding of the last row, which never triggers a wrap.
        linePadding = linePadding + (widthSize - lineWidth) / 2

        this.lineHeight = maxWidth

        // With UNSPECIFIED, the height is the top of the last row plus one row height; AT_MOST
        // clamps that to the limit; EXACTLY keeps heightSize.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightSize = lineHeight + maxWidth
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            val ch = lineHeight + maxWidth
            heightSize = if (ch < heightSize) ch else heightSize
        }

        setMeasuredDimension(widthSize + paddingLeft + paddingRight, heightSize)
    }

    override fun generateDefaultLayoutParams() : ViewGroup.LayoutParams {
        return LayoutParams(1, 1)
    }

    /**
     * Whatever params are passed in, each child gets spacing of 1 in both directions.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams) : ViewGroup.LayoutParams{
        return LayoutParams(1, 1)
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams) : Boolean {
        return p is LayoutParams
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        val count = childCount
        val width = r - l - paddingLeft - paddingRight

        var lineWidth = paddingLeft
        var lineHeight = paddingTop
        var line = 0

        for (i in 0 until count) {
            val child = getChildAt(i)

            if (child.visibility == GONE) continue

            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight

            val lp = child.layoutParams as LayoutParams

            if(lineWidth + childWidth > width) {
                lineWidth = paddingLeft
                lineHeight = lineHeight + this.lineHeight
                line ++
            }

            // Rows beyond the recorded list, or all rows when centering is off, start at the left
            // padding.
            val leftOffset = if (useCentered) (linePadding.getOrNull(line) ?: 0) else 0

            child.layout(leftOffset + lineWidth, lineHeight, leftOffset + lineWidth + childWidth, lineHeight + childHeight)

            lineWidth = lineWidth + childWidth + lp.horizontal_spacing
        }
    }

    class LayoutParams(val horizontal_spacing: Int, val vertical_spacing: Int) : ViewGroup.LayoutParams(0, 0)

}

/*
 * Shrinks the text one pixel at a time while measuring until the last line is no longer
 * ellipsized. setTextSize records the requested size in pixels, onMeasure shrinks the text but
 * keeps that record, and setText restores it before showing new text.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

class FixedLineTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatTextView(context, attrs, defStyle) {

    init {
        ellipsize = TextUtils.TruncateAt.END
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val lt = layout
        lt?.let {
            val lines = it.lineCount
            // Only an ellipsis on the last line triggers shrinking, e.g. 40px text becomes 39px
            // and is measured again, repeating until it fits.
            if (lines > 0 && it.getEllipsisCount(lines - 1) > 0) {
                val size = textSize
                if (mOriginalSize == null) {
                    mOriginalSize = size
                }
                // setTextSize overwrites the original size, so keep it
                val originalSize = mOriginalSize!!

                setTextSize(TypedValue.COMPLEX_UNIT_PX, size - 1)
                // Puts back the pre-shrink size that the setTextSize call above replaced.
                mOriginalSize = originalSize
                measure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)

        val c = context
        val r = c?.resources ?: Resources.getSystem()

        // Stored in pixels so setText can restore it with COMPLEX_UNIT_PX.
        mOriginalSize = TypedValue.applyDimension(
            unit, size, r.displayMetrics
        )
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        // New text starts again from the recorded size.
        if(mOriginalSize != null)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mOriginalSize!!)
        super.setText(text, type)
        requestLayout()
    }

    protected var mOriginalSize: Float? = null
}

/*
 * A ScrollView that also sends every touch event it handles or intercepts to the
 * HorizontalScrollView held in sv, so a single gesture can scroll in both directions.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import android.widget.ScrollView

class VScrollView: ScrollView {
    /**
     * This must be set before any touch arrives, because the !! calls below throw while it is
     * null.
     */
    var sv: HorizontalScrollView? = null

    constructor(context: Context):
        super(context)

    constructor(context: Context, attrs: AttributeSet):
            super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int):
            super(context, attrs, defStyle)

    override fun onTouchEvent(event: MotionEvent): Boolean{
        sv!!.dispatchTouchEvent(event)

        return super.onTouchEvent(event)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        sv!!.onInterceptTouchEvent(event)
        return super.onInterceptTouchEvent(event)
    }
}

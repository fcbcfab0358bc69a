/*
 * A SwipeRefreshLayout that stops claiming a gesture once the finger has moved sideways past the
 * system touch slop, so horizontal drags stay with its children. It stores the X position from the
 * down event and compares each move event against it.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.abs

class SwipeRefreshLayoutWithTouchSlop(
    context: Context,
    attrs: AttributeSet?
) : SwipeRefreshLayout(context, attrs) {
    private val mTouchSlop: Int
    private var mPrevX = 0f
    init {
        val configuration: ViewConfiguration =
            ViewConfiguration.get(context)
        mTouchSlop = configuration.getScaledTouchSlop()
    }
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> mPrevX = MotionEvent.obtain(event).x
            MotionEvent.ACTION_MOVE -> {
                val eventX = event.x
                val xDiff = abs(eventX - mPrevX)
                // Returning false here skips the pull-to-refresh interception for this move event.
                if (xDiff > mTouchSlop) return false
            }
        }
        return super.onInterceptTouchEvent(event)
    }
}

package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A RecyclerView that sits inside (or around) lists that scroll the other way.
 * It takes a drag only when the drag goes mostly in its own [direction]; a drag in the
 * other direction is left to the parent. Once it takes a drag, the parent may not steal it.
 */
class NestedScrollingParentRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    // Instance copies of the orientations, so callers can write recycler.HORIZONTAL
    val HORIZONTAL = RecyclerView.HORIZONTAL
    val VERTICAL = RecyclerView.VERTICAL

    var direction: Int = RecyclerView.VERTICAL
        @JvmName("setDirectionProperty") set

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f

    fun setDirection(direction: Int) {
        this.direction = direction
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = e.x
                startY = e.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(e.x - startX)
                val dy = abs(e.y - startY)
                if (dx > touchSlop || dy > touchSlop) {
                    val ownDirection = if (direction == HORIZONTAL) dx > dy else dy > dx
                    if (!ownDirection) {
                        // Leave this drag to the parent
                        return false
                    }
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }
}

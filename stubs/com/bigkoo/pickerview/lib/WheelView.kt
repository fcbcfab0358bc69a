// Stands in for bigkoo Android-PickerView's WheelView (com.bigkoo.pickerview.lib.WheelView): holds an adapter and a current
// index, draws the current item in the middle with its neighbours above and below, and moves the index on vertical drags.
package com.bigkoo.pickerview.lib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.bigkoo.pickerview.adapter.WheelAdapter
import com.bigkoo.pickerview.listener.OnItemSelectedListener

class WheelView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private var listener: OnItemSelectedListener? = null
    private var cyclic = true
    private var dragStartY = 0f
    private var dragStartItem = 0

    var adapter: WheelAdapter<*>? = null
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    var currentItem: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var typeface: Typeface = Typeface.MONOSPACE
        set(value) {
            field = value
            paint.typeface = value
            invalidate()
        }

    /** Text size in sp. */
    var textSize: Float = 20f
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    fun setCyclic(cyclic: Boolean) {
        this.cyclic = cyclic
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    private val itemHeight: Float
        get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, resources.displayMetrics) * 2f

    private fun indexFor(i: Int): Int? {
        val count = adapter?.itemsCount ?: 0
        if (count == 0) return null
        return if (cyclic) ((i % count) + count) % count else i.takeIf { it in 0 until count }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val h = resolveSize((itemHeight * VISIBLE).toInt(), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val adapter = adapter ?: return
        paint.textSize = itemHeight / 2f
        val centerY = height / 2f
        for (offset in -VISIBLE / 2..VISIBLE / 2) {
            val index = indexFor(currentItem + offset) ?: continue
            paint.color = if (offset == 0) Color.BLACK else Color.GRAY
            val y = centerY + offset * itemHeight - (paint.descent() + paint.ascent()) / 2f
            canvas.drawText(adapter.getItem(index).toString(), width / 2f, y, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dragStartY = event.y
                dragStartItem = currentItem
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val count = adapter?.itemsCount ?: 0
                if (count > 0) {
                    var item = dragStartItem - Math.round((event.y - dragStartY) / itemHeight)
                    item = if (cyclic) ((item % count) + count) % count else item.coerceIn(0, count - 1)
                    if (item != currentItem) currentItem = item
                }
                if (event.action == MotionEvent.ACTION_UP && currentItem != dragStartItem) listener?.onItemSelected(currentItem)
            }
        }
        return true
    }

    companion object {
        private const val VISIBLE = 5
    }
}

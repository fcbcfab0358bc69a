// Stands in for aigestudio WheelPicker (com.aigestudio.wheelpicker.WheelPicker): holds a data list and a selected position,
// draws the selected item in the middle with its neighbours, and moves the position on vertical drags, telling its listeners.
package com.aigestudio.wheelpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

class WheelPicker(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface OnItemSelectedListener {
        fun onItemSelected(picker: WheelPicker, data: Any?, position: Int)
    }

    interface OnWheelChangeListener {
        fun onWheelScrolled(offset: Int)
        fun onWheelSelected(position: Int)
        fun onWheelScrollStateChanged(state: Int)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics)
    }
    private val itemHeight: Float
        get() = paint.textSize * 2f
    private var itemSelectedListener: OnItemSelectedListener? = null
    private var wheelChangeListener: OnWheelChangeListener? = null
    private var dragStartY = 0f
    private var dragStartPosition = 0
    private var dragPosition = 0

    var data: List<*> = emptyList<Any>()
        set(value) {
            field = value
            if (selectedItemPosition >= value.size) selectedItemPosition = 0
            currentItemPosition = selectedItemPosition.coerceAtMost(maxOf(value.size - 1, 0))
            requestLayout()
            invalidate()
        }

    /** The position to show; setting it moves the wheel there. */
    var selectedItemPosition: Int = 0
        set(value) {
            field = value.coerceIn(0, maxOf(data.size - 1, 0))
            currentItemPosition = field
            invalidate()
        }

    /** The position the wheel rests on. */
    private var currentItemPosition: Int = 0

    /** The position nearest to the middle of the wheel, also while it is being dragged. */
    val closestCurrentPosition: Int
        get() = currentItemPosition

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        itemSelectedListener = listener
    }

    fun setOnWheelChangeListener(listener: OnWheelChangeListener?) {
        wheelChangeListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val h = resolveSize((itemHeight * VISIBLE).toInt(), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        for (offset in -VISIBLE / 2..VISIBLE / 2) {
            val index = currentItemPosition + offset
            if (index !in data.indices) continue
            paint.color = if (offset == 0) Color.BLACK else Color.GRAY
            val y = centerY + offset * itemHeight - (paint.descent() + paint.ascent()) / 2f
            canvas.drawText(data[index].toString(), width / 2f, y, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (data.isEmpty()) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dragStartY = event.y
                dragStartPosition = currentItemPosition
                parent?.requestDisallowInterceptTouchEvent(true)
                wheelChangeListener?.onWheelScrollStateChanged(SCROLL_STATE_DRAGGING)
            }
            MotionEvent.ACTION_MOVE -> {
                val offset = (event.y - dragStartY).toInt()
                wheelChangeListener?.onWheelScrolled(offset)
                dragPosition = (dragStartPosition - Math.round(offset / itemHeight)).coerceIn(0, data.size - 1)
                if (dragPosition != currentItemPosition) {
                    currentItemPosition = dragPosition
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                wheelChangeListener?.onWheelScrollStateChanged(SCROLL_STATE_IDLE)
                if (currentItemPosition != dragStartPosition) {
                    selectedItemPosition = currentItemPosition
                    wheelChangeListener?.onWheelSelected(currentItemPosition)
                    itemSelectedListener?.onItemSelected(this, data[currentItemPosition], currentItemPosition)
                }
            }
        }
        return true
    }

    companion object {
        const val SCROLL_STATE_IDLE = 0
        const val SCROLL_STATE_DRAGGING = 1
        private const val VISIBLE = 7
    }
}

// Stands in for SwipeDeck 2.x (com.daprlabs.aaron.swipedeck.SwipeDeck): a stack of the adapter's cards; the top card is dragged
// or swiped left/right off the stack, telling the callback the card's stable id; unSwipeCard() brings the last one back.
package com.daprlabs.aaron.swipedeck

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Adapter
import android.widget.FrameLayout

class SwipeDeck(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface SwipeDeckCallback {
        fun cardSwipedLeft(stableId: Long)
        fun cardSwipedRight(stableId: Long)
    }

    private var callback: SwipeDeckCallback? = null
    /** Adapter position of the card on top. */
    private var position = 0
    private val swiped = ArrayDeque<Int>()
    private var downX = 0f
    private val observer = object : DataSetObserver() {
        override fun onChanged() = fill()
        override fun onInvalidated() = fill()
    }

    var adapter: Adapter? = null
        set(value) {
            field?.unregisterDataSetObserver(observer)
            field = value
            position = 0
            swiped.clear()
            value?.registerDataSetObserver(observer)
            fill()
        }

    fun setCallback(callback: SwipeDeckCallback) {
        this.callback = callback
    }

    fun swipeTopCardLeft(duration: Int) = swipeTop(-1, duration)

    fun swipeTopCardRight(duration: Int) = swipeTop(1, duration)

    /** Puts the last swiped card back on top. */
    fun unSwipeCard() {
        val last = swiped.removeLastOrNull() ?: return
        position = last
        fill()
    }

    private fun topCard(): View? = if (childCount == 0) null else getChildAt(childCount - 1)

    private fun swipeTop(direction: Int, duration: Int) {
        val adapter = adapter ?: return
        val card = topCard() ?: return
        if (position >= adapter.count) return
        val swipedPosition = position
        val id = adapter.getItemId(swipedPosition)
        position++
        swiped.addLast(swipedPosition)
        card.animate().translationX(direction * width.toFloat() * 1.5f).rotation(direction * 30f).setDuration(duration.toLong())
            .withEndAction { fill() }.start()
        if (direction < 0) callback?.cardSwipedLeft(id) else callback?.cardSwipedRight(id)
    }

    private fun fill() {
        removeAllViews()
        val adapter = adapter ?: return
        val last = minOf(adapter.count, position + VISIBLE_CARDS) - 1
        for (p in last downTo position) {
            val card = adapter.getView(p, null, this)
            card.translationX = 0f
            card.rotation = 0f
            addView(card, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) downX = ev.x
        return ev.action == MotionEvent.ACTION_MOVE && Math.abs(ev.x - downX) > TOUCH_SLOP
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val card = topCard() ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            MotionEvent.ACTION_MOVE -> {
                card.translationX = event.x - downX
                card.rotation = (event.x - downX) / maxOf(width, 1) * 20f
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val dx = event.x - downX
                when {
                    dx > width / 3f -> swipeTop(1, 200)
                    dx < -width / 3f -> swipeTop(-1, 200)
                    else -> card.animate().translationX(0f).rotation(0f).setDuration(200).start()
                }
            }
        }
        return true
    }

    companion object {
        private const val VISIBLE_CARDS = 3
        private const val TOUCH_SLOP = 24f
    }
}

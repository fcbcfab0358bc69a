package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet

import com.daimajia.swipe.SwipeLayout

// Keeps at most one listener set through setSwipeListener, replacing the previous one
class CustomSwipeLayout(context: Context, attr: AttributeSet) : SwipeLayout(context, attr) {
    var prev: SwipeListener? = null

    fun setSwipeListener(s: SwipeListener) {
        val prev = this.prev
        if (prev != null) {
            removeSwipeListener(prev)
            this.prev = null
        }
        addSwipeListener(s)
        this.prev = s
    }

}

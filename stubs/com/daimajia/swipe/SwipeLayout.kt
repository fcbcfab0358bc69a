// Stands in for daimajia AndroidSwipeLayout (com.daimajia.swipe.SwipeLayout): a FrameLayout whose last child is the surface;
// open() slides the surface aside (or lays it over, per ShowMode) to reveal the bottom view added with addDrag; close() hides it.
package com.daimajia.swipe

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

open class SwipeLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    enum class Status { Middle, Open, Close }

    enum class ShowMode { LayDown, PullOut }

    enum class DragEdge { Left, Top, Right, Bottom }

    interface SwipeListener {
        fun onStartOpen(layout: SwipeLayout)
        fun onOpen(layout: SwipeLayout)
        fun onStartClose(layout: SwipeLayout)
        fun onClose(layout: SwipeLayout)
        fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int)
        fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float)
    }

    private val swipeListeners = mutableListOf<SwipeListener>()
    private val dragEdges = linkedMapOf<DragEdge, View>()
    private var status = Status.Close

    var showMode: ShowMode = ShowMode.PullOut

    val openStatus: Status
        get() = status

    private val surfaceView: View?
        get() = if (childCount == 0) null else getChildAt(childCount - 1)

    fun addDrag(dragEdge: DragEdge, child: View) {
        dragEdges[dragEdge] = child
        if (status != Status.Open) child.visibility = View.INVISIBLE
    }

    fun addSwipeListener(listener: SwipeListener) {
        swipeListeners += listener
    }

    fun removeSwipeListener(listener: SwipeListener) {
        swipeListeners -= listener
    }

    fun open() {
        val (edge, bottom) = dragEdges.entries.firstOrNull()?.toPair() ?: return
        if (status == Status.Open) return
        swipeListeners.toList().forEach { it.onStartOpen(this) }
        status = Status.Middle
        bottom.visibility = View.VISIBLE
        val surface = surfaceView
        val dx = when (edge) { DragEdge.Left -> bottom.width; DragEdge.Right -> -bottom.width; else -> 0 }
        val dy = when (edge) { DragEdge.Top -> bottom.height; DragEdge.Bottom -> -bottom.height; else -> 0 }
        if (showMode == ShowMode.PullOut) {
            bottom.translationX = -dx.toFloat()
            bottom.translationY = -dy.toFloat()
            bottom.animate().translationX(0f).translationY(0f).setDuration(200).start()
        }
        surface?.animate()?.translationX(dx.toFloat())?.translationY(dy.toFloat())?.setDuration(200)?.start()
        status = Status.Open
        swipeListeners.toList().forEach {
            it.onUpdate(this, dx, dy)
            it.onOpen(this)
        }
    }

    fun close() {
        if (status == Status.Close) return
        swipeListeners.toList().forEach { it.onStartClose(this) }
        status = Status.Middle
        surfaceView?.animate()?.translationX(0f)?.translationY(0f)?.setDuration(200)?.withEndAction {
            if (status == Status.Close) dragEdges.values.forEach { it.visibility = View.INVISIBLE }
        }?.start()
        status = Status.Close
        swipeListeners.toList().forEach {
            it.onUpdate(this, 0, 0)
            it.onClose(this)
        }
    }
}

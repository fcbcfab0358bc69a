// Stands in for daimajia AndroidSwipeLayout's SimpleSwipeListener (com.daimajia.swipe.SimpleSwipeListener): a SwipeListener
// that does nothing, to override what is needed.
package com.daimajia.swipe

open class SimpleSwipeListener : SwipeLayout.SwipeListener {
    override fun onStartOpen(layout: SwipeLayout) {}
    override fun onOpen(layout: SwipeLayout) {}
    override fun onStartClose(layout: SwipeLayout) {}
    override fun onClose(layout: SwipeLayout) {}
    override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {}
    override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {}
}

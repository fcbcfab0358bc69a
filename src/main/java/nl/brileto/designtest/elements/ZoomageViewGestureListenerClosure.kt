package nl.brileto.designtest.elements

import android.view.GestureDetector
import android.view.MotionEvent

class ZoomageViewGestureListenerClosure(private val zoomage: ZoomageView) : GestureDetector.SimpleOnGestureListener() {

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        // Up event will occur when double tap is released.
        if (e.action == MotionEvent.ACTION_UP) {
            zoomage.doubleTapDetected = true
        }
        return false
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // Up event will occur when single tap is released.
        zoomage.singleTapDetected = true
        return false
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        // If it was a single tap, reset the single tap flag.
        zoomage.singleTapDetected = false
        return false
    }

    override fun onDown(e: MotionEvent): Boolean = true
}

package nl.brileto.designtest.elements

import android.view.MotionEvent

// The default callback when a click occurs on the matrix
internal object ZoomageViewOnClickCallbackClosure : (FloatArray, MotionEvent) -> Unit {
    override fun invoke(matrix: FloatArray, motion: MotionEvent) {
    }
}

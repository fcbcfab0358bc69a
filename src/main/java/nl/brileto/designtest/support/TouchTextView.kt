/*
 * An OnTouchListener that makes clickable spans in a given Spannable respond to taps on the
 * TextView it is attached to. A press selects the touched span's text range and a lift runs the
 * span's onClick, and both consume the event. Touches off any span clear the selection and are
 * left unhandled.
 */
package nl.brileto.designtest.support

import android.text.Selection
import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * Allow URLs to be clickable inside a string
 *
 */
class TouchTextView(var spannable: Spannable): View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        if (v !is TextView) {
            return false
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            x -= v.getTotalPaddingLeft()
            y -= v.getTotalPaddingTop()

            x += v.getScrollX()
            y += v.getScrollY()

            val layout = v.getLayout()
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            // Spans are read from the stored spannable, not from the view's text. It must be the
            // same text the TextView shows, or offsets will not match.
            val spans = spannable.getSpans(off, off, ClickableSpan::class.java)
            if (spans.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(v)
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(
                        spannable,
                        spannable.getSpanStart(spans[0]),
                        spannable.getSpanEnd(spans[0])
                    )
                }

                return true
            } else {
                Selection.removeSelection(spannable)
            }
        }

        return false
    }
}

/*
 * Turns a finger lift over a URL span in a TextView into a call to a registered handler, replacing
 * the default link handling. The touch point is mapped to a character offset, and the first
 * URLSpan there is passed to the handler by URL. The handler's return value becomes the touch
 * result, and other events fall through to LinkMovementMethod.
 */
package nl.brileto.designtest.support

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Allow URL in some strings to be clickable inside a app
 *
 */
class CustomLinkMovementMethod : LinkMovementMethod() {
    interface OnLinkClick {
        fun onClick(callback: String): Boolean
    }

    private var onclick_callback: OnLinkClick? = null

    fun setOnLinkClick(onclick_callback: OnLinkClick) {
        this.onclick_callback = onclick_callback
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action

        if (action == MotionEvent.ACTION_UP) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Subtracting padding and adding scroll turns view coordinates into layout
            // coordinates, so a lift at x=50 with 16 padding and no scroll lands at layout x=34.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            val link = buffer.getSpans(off, off, URLSpan::class.java)
            if (link.isNotEmpty()) {
                val link_url = link[0] as URLSpan
                // A handler must be set through setOnLinkClick before any link is tapped.
                return onclick_callback!!.onClick(link_url.url)
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}

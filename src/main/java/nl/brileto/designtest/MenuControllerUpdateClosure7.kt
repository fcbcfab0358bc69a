/*
 * Sends the field's full text to the style's search query callback on any editor action, and
 * always reports the action as handled.
 */
package nl.brileto.designtest

import android.view.KeyEvent
import android.widget.TextView

class MenuControllerUpdateClosure7 (
        private val style: MenuControllerData
) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        style.searchQueryCallbackHolder?.onAction(view!!.text.toString())
        return true
    }
}

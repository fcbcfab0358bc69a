/*
 * Forwards each click, with its view, to the style's back callback, if one is set.
 */
package nl.brileto.designtest

import android.view.View

class MenuControllerUpdateClosure5(
        private val style: MenuControllerData
) : View.OnClickListener {
    override fun onClick(view: View?) {
        style.backCallback?.onAction(view)
    }
}

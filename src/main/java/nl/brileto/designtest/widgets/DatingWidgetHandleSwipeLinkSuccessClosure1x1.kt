/*
 * Provides a single shared dialog button listener whose click does nothing.
 */
package nl.brileto.designtest.widgets

import android.content.DialogInterface

object DatingWidgetHandleSwipeLinkSuccessClosure1x1 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}

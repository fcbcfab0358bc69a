/*
 * Dialog click listener with an empty handler, so a click runs none of its own code.
 */
package nl.brileto.designtest.utilities

import android.content.DialogInterface

object ConfigOverrideLoginShowPopupClosure: DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // No Op
    }
}

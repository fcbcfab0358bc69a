/*
 * A dialog button listener that, on click, opens the openMatches link through the widget held by
 * the given swipe-link closure.
 */
package nl.brileto.designtest.widgets

import android.content.DialogInterface

import nl.brileto.designtest.structure.Link

class DatingWidgetHandleSwipeLinkSuccessClosure1x2(private val closure: DatingWidgetHandleSwipeLinkClosure, private val openMatches: Link) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        closure.widget.openLink(openMatches)
    }
}

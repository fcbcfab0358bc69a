package nl.brileto.designtest.actions

import android.app.Dialog

// Close button of the reaction editor: dismisses the popup without saving
internal class EiInternReactionOpenPopupStructClosure(private val dialog: Dialog) : () -> Unit {
    override fun invoke() = dialog.dismiss()
}

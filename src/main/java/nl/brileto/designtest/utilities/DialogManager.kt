/*
 * Keeps one registered dialog so other code can close it, for example by owning Activity or when
 * it is a bottom sheet. Registering a new dialog dismisses the previous one first. Dismissing does
 * not clear the slot; only removeRegisteredDialog or a new registration does.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface

import com.google.android.material.bottomsheet.BottomSheetDialog

import nl.brileto.designtest.extensions.safeDismiss
import nl.brileto.designtest.link.InternFeedback

object DialogManager {


    private var lastDialog: DialogInterface? = null

    @Synchronized
    fun registerNewDialog(dialog: DialogInterface) {

        // Only a Dialog can be dismissed; any other DialogInterface is simply replaced.
        if (lastDialog is Dialog) {
            DialogManager.dismiss()
        }

        lastDialog = dialog
    }

    @Synchronized
    fun removeRegisteredDialog(dialog: DialogInterface) {
        // Equality check keeps a newer registration when an older, replaced dialog reports
        // removal.
        if (lastDialog == dialog) {
            lastDialog = null
        }
    }

    @Synchronized
    fun dismissFromActivity(activity: Activity) {

        val last = lastDialog
        if (last is Dialog) {
            // A dialog's context may be a wrapper, so the owning Activity is found by unwrapping.
            if (findActivity(last.context) == activity) {
                last.safeDismiss()
            }
        }
    }

    @Synchronized
    fun dismiss() {
        val last = lastDialog
        if (last is Dialog) {
            last.safeDismiss()
        }
    }


    private fun findActivity(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    fun isDialogBottomSheet(): Boolean {
        val last = lastDialog
        // Feedback bottom sheets are excluded, so closeIfBottomSheet leaves them open.
        return last is BottomSheetDialog && last.isShowing && last !is InternFeedback.FeedbackBottomSheetDialog
    }

    fun closeIfBottomSheet(): Boolean {
        return if (isDialogBottomSheet()) {
            dismiss()
            true
        } else {
            false
        }
    }
}

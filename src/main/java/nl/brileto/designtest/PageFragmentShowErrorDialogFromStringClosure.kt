/*
 * Shows an alert titled Error with a warning icon for the given text. When the text is empty, it
 * uses the translated unknown-error string instead.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.AlertDialog
import android.view.View

import nl.brileto.designtest.utilities.Translations

internal class PageFragmentShowErrorDialogFromStringClosure(private val error: String) : (Activity, View) -> Unit {
    override fun invoke(activity: Activity, view: View) {
        val alertDialog = AlertDialog.Builder(activity)
        alertDialog.setTitle("Error")
        alertDialog.setMessage(if (error.isNotEmpty()) error else Translations.getString(activity, R.string.app_error_unknown))
        alertDialog.setPositiveButton("Ok", null)
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
        alertDialog.show()
    }
}

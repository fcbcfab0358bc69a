/*
 * Reports a failed page load and offers a retry that calls loadPageDoRequest again with the same
 * link, form parameters, page and settings. If content is already shown, an indefinite snackbar
 * appears in the page's coordinator layout. Otherwise a dialog opens whose back button closes the
 * top page or the app. The shown snackbar or dialog is stored on the fragment.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.snackbar
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.Translations

class PageFragmentReloadPageSnackbarClosure(val fragment: PageFragment, private val gotContent: Boolean, val link: Link, val parameters: FormData, val currentPage: String, val settings: PageFragment.LoadSettings) : (Activity, View) -> Unit {
    override fun invoke(activity: Activity, v: View) {
        // Content counts as present if this load got content or the fragment already holds a base
        // page or in-page tab page.
        if(gotContent || fragment.basePage != null || fragment.inpageTabPage != null) {
            val noConnection = Translations.getString(activity, R.string.app_error_no_connection_got_content)
            val container = v.findViewById<CoordinatorLayout>(R.id.pagefragment_comp)
            var snackbar : Snackbar? = container?.snackbar(noConnection, Snackbar.LENGTH_INDEFINITE)
            // Without a pagefragment_comp container nothing is shown and fragment.snackbar keeps
            // its old value.
            if(snackbar != null) {
                snackbar.setAction(Translations.getString(activity, R.string.app_error_login_retry)) {
                    fragment.loadPageDoRequest(link, parameters, currentPage, settings)
                }
                val snackbarLayout = snackbar.view
                val textView = snackbarLayout.findByIdAndType<TextView>(R.id.snackbar_text)
                // Raises the line limit to six so a long message stays readable.
                textView.maxLines = 6
                snackbar.show()
                fragment.snackbar = snackbar
            }
        }
        else {
            val noConnection = Translations.getString(activity, R.string.app_error_no_connection)
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(noConnection)
            builder.setNegativeButton(Translations.getString(activity, R.string.app_back_text)) { _, _ ->
                if(activity is MainActivity) {
                    activity.closePageOnTopOrCloseApplication()
                }
            }
            builder.setPositiveButton(Translations.getString(activity, R.string.app_error_login_retry)) { _, _ ->
                fragment.loadPageDoRequest(link, parameters, currentPage, settings)
            }

            val dialog = builder.show()
            fragment.snackbarAlert = dialog
        }
    }

}

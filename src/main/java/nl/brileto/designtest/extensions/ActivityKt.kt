/*
 * Activity and Context helpers for view lookup, hiding the soft keyboard, checking destruction
 * across API levels, opening URLs or PDFs in other apps, and showing and clearing a progress
 * dialog. The open helpers build an ACTION_VIEW intent and check that some app resolves it before
 * launching a chooser; if none does, they show a toast and log an error. startLoading returns the
 * dialog it shows, and the caller passes that same dialog to restoreLoading to close it.
 */
package nl.brileto.designtest.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import nl.brileto.designtest.R
import nl.brileto.designtest.utilities.AlmaLog

/**
 * T is not reified, so the cast is unchecked: a wrong type shows up as a ClassCastException where
 * the caller uses the result, not here.
 */
inline fun <T : View> Activity.findByIdAndType(id: Int): T {
    @Suppress("UNCHECKED_CAST")
    return findViewById(id) as T
}

fun Activity.hideKeyboard() {
    // Without a focused view there is no window token to pass, so nothing is done.
    if (currentFocus != null) {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }
}

fun Context.hideKeyboard(currentSelectedView: EditText) {
    val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(currentSelectedView.windowToken, 0)
}

@SuppressLint("NewApi")
fun Activity.isDestroyedBackwardCompat(): Boolean {
    // isDestroyed exists only from API 17 on; on older versions this always reports false, even
    // for a destroyed activity.
    return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
        isDestroyed
    } else {
        false
    }
}

fun Activity.openUrlExternalWithIntent(url: String) {
    val targetUrl = Uri.parse(url.trim())

    AlmaLog.d("Trying to open page with url ${targetUrl}")
    val openUrlExtenal = Intent(Intent.ACTION_VIEW, targetUrl)
    val title = resources.getString(R.string.app_select_program)
    val chooser = Intent.createChooser(openUrlExtenal, title)
    // The check uses the plain intent, because a chooser intent itself always resolves, even when
    // no app can view the URL.
    if (openUrlExtenal.resolveActivity(packageManager) != null) {
        startActivity(chooser)
    } else {
        Toast.makeText(this, "Sorry no app is found to handle this action", Toast.LENGTH_SHORT).show()
        AlmaLog.e(Exception("Could not open an app, User has been informed: url: '$targetUrl'"))
    }
}

fun Activity.openPdfExternalWithIntent(url: String) {
    val targetUrl = Uri.parse(url.trim())

    // from system
    AlmaLog.d("Trying to open page with url ${targetUrl} and type application/pdf")
    val openPdfExtenal = Intent(Intent.ACTION_VIEW, targetUrl)
    // Setting the MIME type limits matching apps to PDF viewers; if none exists, the branch below
    // retries without the type.
    openPdfExtenal.setDataAndType(targetUrl, "application/pdf")

    val title = resources.getString(R.string.app_select_program)
    val chooser = Intent.createChooser(openPdfExtenal, title)
    if (openPdfExtenal.resolveActivity(packageManager) != null) {

        startActivity(chooser)
    } else {
        val targetUrl = Uri.parse(url.trim())

        AlmaLog.d("Trying to open page with url ${targetUrl}")
        val openUrlExtenal = Intent(Intent.ACTION_VIEW, targetUrl)
        val chooser = Intent.createChooser(openUrlExtenal, title)
        if (openUrlExtenal.resolveActivity(packageManager) != null) {
            startActivity(chooser)
        } else {

            // Fallback: show the PDF through the Google Docs viewer
            val browserIntent2 = Uri.parse("http://docs.google.com/gview?embedded=true").buildUpon()
                    .appendQueryParameter("url", url).build()
            AlmaLog.d("Opening in fallback ${browserIntent2}")
            // Last resort: the original URL is encoded into the url query parameter of a web
            // viewer page, which a browser can then open.
            val opendocumentPdfexternal = Intent(Intent.ACTION_VIEW).setData(browserIntent2)
            if (opendocumentPdfexternal.resolveActivity(packageManager) != null) {
                startActivity(opendocumentPdfexternal)
            } else {
                Toast.makeText(this, "Sorry no app is found to handle this action", Toast.LENGTH_SHORT).show()
                AlmaLog.e(Exception("Could not open an app, User has been informed: url: '$targetUrl'"))

            }
        }
    }
}

/**
 * Shows a loading indicator of the given kind with its message (the app's loading text when blank);
 * hand the result to [restoreLoading] to remove it again.
 */
fun <T> Activity.startLoading(loading: Pair<T, String>): ProgressDialog {
    AlmaLog.d("Start loading ${loading.first}")
    val message = if (loading.second.isBlank()) getString(R.string.app_loading) else loading.second
    return ProgressDialog.show(this, null, message)
}

fun Activity.restoreLoading(loading: ProgressDialog?) {
    loading?.safeDismiss()
}

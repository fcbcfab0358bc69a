/*
 * Watches the contact search field. On each text change it shows or hides the clear button, then
 * sets the adapter filter and refilters the activity's contacts.
 */
package nl.brileto.designtest.contactpicker

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import java.io.Serializable
import nl.brileto.designtest.R

class ContactPickerActivitySetSearchButtonClosure2(
    val activity: ContactPickerActivity
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s.isNullOrEmpty()) {
            activity.findViewById<Button>(R.id.clear_search_button).visibility = View.GONE
        } else {
            activity.findViewById<Button>(R.id.clear_search_button).visibility = View.VISIBLE
        }
        // post queues the filtering on the field's UI message loop, so it runs after this
        // text-change callback has returned.
        activity.findViewById<EditText>(R.id.header_search).post {
            // With no adapter, both calls are skipped; null text gives a null filter and empty
            // text gives "".
            activity.adapter?.setFilter(s?.toString() as Serializable?)
            activity.adapter
                ?.filterItems(activity.contacts)
        }
    }

    override fun afterTextChanged(s: Editable?) {}

}

/*
 * TextWatcher adapter that, after each edit, hands the watched EditText and its current text to
 * the subclass's validate. The before-change and on-change callbacks do nothing.
 */
package nl.brileto.designtest.support.validators

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

abstract class TextValidator(private val textView: EditText) : TextWatcher {

    override fun afterTextChanged(editable: Editable) {
        val text = textView.text.toString()
        validate(textView, text)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    abstract fun validate(textView: EditText, text: String)

}

package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setKeyboardType as applyKeyboardType
import nl.brileto.designtest.utilities.Translations

/**
 * A formatted edit field that is not typed in directly: a tap opens a popup with an edit field,
 * and OK puts the new value in this field and tells the listener.
 */
class PopupEdittext(context: Context?, attrs: AttributeSet?) : AlmaEditText(context, attrs) {

    interface OnPopupUpdateValue {
        fun onNewValue(value: String)
    }

    private var popupUpdateValueListener: OnPopupUpdateValue? = null
    private var keyboardType = "text"
    private var multiline = false
    private var capitalize = false

    init {
        isFocusable = false
        isFocusableInTouchMode = false
        setOnClickListener { openPopup() }
    }

    fun setNewPopupUpdateValueListener(listener: OnPopupUpdateValue) {
        popupUpdateValueListener = listener
    }

    /**
     * Keyboard of this field and of the popup's edit field.
     */
    fun setKeyboardType(keyboardType: String, multiline: Boolean, capitalize: Boolean) {
        this.keyboardType = keyboardType
        this.multiline = multiline
        this.capitalize = capitalize
        applyKeyboardType(keyboardType, multiline, capitalize)
        // A key listener makes the field focusable again: it is only edited through the popup
        isFocusable = false
        isFocusableInTouchMode = false
    }

    /**
     * Shows the value; the format watcher turns it into the shown text and the submit value.
     */
    fun setSubmitText(value: String) {
        setText(value)
    }

    fun openPopup() {
        val input = AlmaEditText(context, null)
        input.applyKeyboardType(keyboardType, multiline, capitalize)
        input.hint = hint
        input.setFormatType(formatName, formatType)
        input.setText(text.toString())
        input.setSelection(input.text?.length ?: 0)

        val holder = FrameLayout(context)
        val padding = context.convertDpToPixel(20f)
        holder.setPadding(padding, padding / 2, padding, 0)
        holder.addView(input, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        AlertDialog.Builder(context)
            .setTitle(hint)
            .setView(holder)
            .setPositiveButton(Translations.getString(context, R.string.app_ok)) { _, _ ->
                setText(input.text.toString())
                popupUpdateValueListener?.onNewValue(submitValue)
            }
            .setNegativeButton(Translations.getString(context, R.string.app_cancel), null)
            .show()
    }
}

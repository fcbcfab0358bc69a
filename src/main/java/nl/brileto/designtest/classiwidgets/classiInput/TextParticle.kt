/*
 * Lets a form field hold a text value that is shown inline and edited in a popup dialog. The value
 * lives in current_value, which starts from data.value. drawValue renders it into the
 * value_holder_linear container, or a placeholder when it is blank. onClick opens an AlertDialog
 * whose AlmaEditText is prefilled from it, and formData writes it under data.submit_name. Only the
 * dialog's apply button changes current_value. After that it asks the parent to redraw, clears the
 * widgets named in onfocusClearGroup and opens the onchange link, in that order.
 */
package nl.brileto.designtest.classiwidgets.classiInput

import android.app.AlertDialog
import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiInputWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputTextParticle
import nl.brileto.designtest.elements.AlmaEditText
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getKeyboardFocus
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.extensions.setValueTextHolder
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager

class TextParticle(parent: ClassiInputWidget, data: DataStructureClassiInputTextParticle): BaseParticle<DataStructureClassiInputTextParticle>(parent, data) {
    /**
     * Holds the latest popup so the back button can dismiss it. It stays null until onClick first
     * runs.
     */
    var dialog: Dialog? = null
    var current_value: String = data.value

    /**
     * Writes the current value, edited or not, under submit_name and returns the same FormData it
     * was given.
     */
    override fun formData(formData: FormData):FormData {
        formData.put(data.submit_name, current_value)
        return formData
    }

    override fun drawValue(view: View) {
        val value_view = TextView(view.context).apply {
        gravity = Gravity.END
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 2
            view.context.convertDpToPixel(8f).run {setPadding(this, this, this, this)}
            ellipsize = TextUtils.TruncateAt.END
            // A blank value, meaning empty or only whitespace, shows the placeholder in a
            // lightened placeholder colour. When the placeholder is blank too, it shows "-".
            if (current_value.isBlank()) {
                text = if (data.placeholder.isBlank()) "-" else data.placeholder
                setTextColor(AppColor.placeholderColor(this@TextParticle.parent).lighten(50).toInt())
            } else {
                setValueTextHolder(current_value, data.formatType, data.formatName, data.keyboardType, AppColor.textColor(this@TextParticle.parent))
                setTextColor(AppColor.placeholderColor(this@TextParticle.parent).toInt())
            }
            updateLinearLayoutParams(width = LinearLayout.LayoutParams.WRAP_CONTENT, height = LinearLayout.LayoutParams.WRAP_CONTENT, rightMargin = view.context.convertDpToPixel(16f), leftMargin = view.context.convertDpToPixel(16f))
        }

        // Clearing first keeps a single value view in the holder, however often drawValue runs.
        view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(value_view)
    }


    override fun onClick(view: View) {
        val popup_view = view.context.inflate(R.layout.classi_input_widget_text_popup)
        popup_view.findViewById<CircleButton>(R.id.popup_back_button).setSettings(CircleButton.SettingsIcon(32f, 40f, "cl_arrow_left", background = AppColor.transparent(), text_color = AppColor.highlightColor(parent)))
        popup_view.findViewById<CircleButton>(R.id.popup_back_button).setOnClickListener {
            this.dialog?.dismiss()
        }
        popup_view.findViewById<TextView>(R.id.popup_title).text = data.title
        popup_view.findViewById<TextView>(R.id.popup_subtitle).text = data.subtitle
        popup_view.findViewById<TextView>(R.id.popup_subtitle).setIsVisibleBool(!data.subtitle.isBlank())
        popup_view.findViewById<AlmaEditText>(R.id.popup_value).hint = data.placeholder
        popup_view.findViewById<AlmaEditText>(R.id.popup_value).setFormatType(data.formatName, data.formatType)
        popup_view.findViewById<AlmaEditText>(R.id.popup_value).setText(current_value)
        popup_view.findViewById<AlmaEditText>(R.id.popup_value).setKeyboardType(data.keyboardType, false, false)

        val builder = AlertDialog.Builder(view.context)
        builder.setView(popup_view)
        // Apply stores the editor's submitValue. Cancel and the back button leave current_value
        // unchanged.
        builder.setPositiveButton(R.string.app_apply) { _, _ ->
            this.current_value = popup_view.findViewById<AlmaEditText>(R.id.popup_value).submitValue
            parent.request_redraw()
            parent.clearWidgetsWithName(data.onfocusClearGroup)
            parent.openLink(data.onchange)
        }
        builder.setNegativeButton(R.string.app_cancel) { _, _ -> }
        val d = builder.create()
        DialogManager.registerNewDialog(d)

        // Focus and the keyboard are requested in the show listener, so the request runs once the
        // dialog's views are on screen.
        d.setOnShowListener {
            popup_view.findViewById<AlmaEditText>(R.id.popup_value).requestFocus()
            view.context.getKeyboardFocus(popup_view.findViewById(R.id.popup_value))
        }

        d.show()
        // Stored after show so the back button listener can reach it. Each click builds a new
        // dialog and replaces this reference.
        dialog = d
    }
}

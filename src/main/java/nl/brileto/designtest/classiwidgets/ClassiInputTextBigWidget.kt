/*
 * Shows an editable text field set up from JSON data, with an optional title above it.
 * configureView applies the title style, hint, colours, format and keyboard type, then fills the
 * field from submit_value. A text watcher keeps submit_value in step with the field and clears the
 * widgets named by onfocusClearGroup on every edit. formData submits the value under submit_name.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputTextBigWidget
import nl.brileto.designtest.elements.AlmaEditText
import nl.brileto.designtest.extensions.getKeyboardFocus
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.jetbrains.anko.find
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor
import org.json.JSONObject

/**
 * It holds a submit_value
 *
 * Submits to fieldName: fieldValue
 */

open class ClassiInputTextBigWidget(val obj : JSONObject, parent: Node?) : Widget(obj, parent) {
    
    val data = DataStructureClassiInputTextBigWidget(obj)
        
    var submit_value = data.value
    
    /**
     * Adds the hash of the value held at construction; later edits to submit_value do not change
     * it.
     */
    override var contentHash = (this as Widget).contentHash.plus(submit_value.hashCode())
    
    override fun configureView(view: View) {
    
        this.customSeparator = Widget.SeparatorSettings.padding()
    
        view.find<TextView>(R.id.title).text = data.title
        // Copy of the title style with its third and fifth values cleared
        val titleStyle: WidgetStyle = data.title_style(this)
        view.find<TextView>(R.id.title).setWidgetStyle(titleStyle.copy(titleStyle.component1(), titleStyle.component2(), null, titleStyle.component4(), null))
        // The title is hidden when it is blank.
        view.find<TextView>(R.id.title).setIsVisibleBool(!data.title.isBlank())
        
        // Tapping the title moves focus to the field and requests the keyboard for it.
        view.find<TextView>(R.id.title).setOnClickListener {
            view.find<AlmaEditText>(R.id.edit_field).requestFocus()
            view.context.getKeyboardFocus(view.find<AlmaEditText>(R.id.edit_field))
        }
        
        // Single-line input unless the data marks the field multiline, in which case the line
        // count is unbounded.
        view.find<AlmaEditText>(R.id.edit_field).maxLines = if (data.multiline) Int.MAX_VALUE else 1

        // A blank placeholder is shown as "-".
        view.find<AlmaEditText>(R.id.edit_field).hint = if (data.placeholder.isBlank()) "-" else data.placeholder
        view.find<AlmaEditText>(R.id.edit_field).hintTextColor = AppColor.editable(this).toInt()
        view.find<AlmaEditText>(R.id.edit_field).textColor = AppColor.editable_active(this).toInt()
        
        // The transparent background lets the row's own background show behind the field.
        view.find<AlmaEditText>(R.id.edit_field).background = ColorDrawable(AppColor.transparent().toInt())
        view.find<AlmaEditText>(R.id.edit_field).setFormatType(data.formatName, data.formatType)
        
        view.find<AlmaEditText>(R.id.edit_field).setKeyboardType(data.keyboardType, data.multiline, false)
        
        // The text is set before this watcher is attached, so seeding the field does not trigger
        // the group clearing below.
        view.find<AlmaEditText>(R.id.edit_field).setText(submit_value)
        view.find<AlmaEditText>(R.id.edit_field).setSingleOnChangeListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                clearWidgetsWithName(data.onfocusClearGroup)
                // Stores the field's submitValue rather than the raw Editable passed in.
                submit_value = view.find<AlmaEditText>(R.id.edit_field).submitValue
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }
    
    override fun formData() : FormData {
        // This local shadows the data property, which is why the next line uses this.data for the
        // field name.
        val data = super.formData()
        data.put(this.data.submit_name, submit_value)
        return data
    }

    override fun viewResourceIdentifier() = R.layout.classi_input_text_big_widget
}

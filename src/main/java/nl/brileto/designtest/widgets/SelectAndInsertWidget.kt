/*
 * Shows a titled value row. Tapping it opens a dialog with one button per entry in the JSON
 * "options" array, plus a last button for adding a new record. Picking an option writes its title
 * into the row's value TextView and closes the dialog. The extra button instead opens the
 * insert_new link. The value property itself is never updated, so a later configureView call shows
 * the value read at construction again.
 */
package nl.brileto.designtest.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class SelectAndInsertWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.select_and_insert_widget

    val title: String = obj.getStringWithDefault("title", "")
    val value: String = obj.getStringWithDefault("value", "")
    /**
     * Each element of the "options" array becomes an Options entry in array order, which is also
     * the order of the buttons in the popup.
     */
    val options: List<SelectAndInsertWidget.Options> = obj.getJSONObjectArray("options").map { it -> SelectAndInsertWidget.Options(it) }
    /**
     * Used as the label of the last popup button when the JSON gives no text of its own.
     */
    val insert_new_text: String = obj.getStringWithDefault("insert_new_text", "Insert new record")
    val insert_new: Link = obj.optLink("insert_new")

    override fun configureView(view: View) {
        // Update the title_field
        var titleField: TextView = view.findViewById(R.id.title)
        titleField.text = title

        // Update the value_field
        var valueField: TextView = view.findViewById(R.id.value)
        valueField.text = value
    }

    override fun isSelectable(): Boolean { return true }

    override fun onSelect(view: View) {
        super.onSelect(view)

        // Show the options popup
        var context: Context = view.context
        this.showPopup(context, view)
    }

    /**
     * Builds a new dialog and a new set of buttons on each call, so repeated taps create separate
     * dialogs. The view must be the row's own view, because option clicks look up R.id.value
     * inside it.
     */
    fun showPopup(context: Context, view: View) {
        val dialog = Dialog(context)
        dialog.setTitle("Title...")

        // Set up the container
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL

        // Add options to the container
        for (option in options) {
            // Add an option as button
            val btn = Button(context)
            btn.text = option.title
            // Each handler captures its own option and the row view, and writes option.title, not
            // option.value, into the displayed field before dismissing.
            btn.setOnClickListener {
                // Update the value_field
                var valueField = view.findViewById(R.id.value) as TextView
                valueField.text = option.title

                dialog.dismiss()
            }
            linearLayout.addView(btn)
        }

        // Add a button for a new value
        val btn = Button(context)
        btn.text = insert_new_text
        // This handler only opens the link; it does not dismiss the dialog, so the dialog stays
        // showing.
        btn.setOnClickListener {
            // Inserting a new value
            openLink(insert_new)
        }
        linearLayout.addView(btn)

        // Shows the popup
        dialog.setContentView(linearLayout)
        dialog.show()
    }

    /**
     * Holds one option's title and value. As a data class, its equals and hashCode depend only on
     * obj, the sole constructor property.
     */
    data class Options(val obj: JSONObject) {
        val title: String = obj.getStringWithDefault("title", "")
        val value: String = obj.getStringWithDefault("value", "")
    }
}

/*
 * Turns a JSON option list into a form row whose button shows the chosen option and opens a
 * single-choice dialog when tapped. configureView fills the label and button. A tap passes the
 * display values and the current selectedIndex to ListDialogFragment, and the pick listener writes
 * the new index back and relabels the button. selectedIndex is the state shared by the view, the
 * dialog and formData, which submits the selected option's key under submit_name.
 */
package nl.brileto.designtest.widgets.input

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.eventinsight.app708.R
import org.json.JSONObject

class InputRowSelectWidget(obj: JSONObject, parent: Node?) : InputNestedAbstract(obj, parent) {
    open val title: String = obj.getStringWithDefault("title", "")
    open val name: String = obj.getStringWithDefault("submit_name", "unknown")
    open val items: List<Item> = obj.getJSONObjectArray("options").map { Item(it) }
    open var valueString: String = obj.getStringWithDefault("value", "")
    // -1 when the given value matches none of the options
    open var selectedIndex: Int = if(valueString.isBlank()) 0 else items.indexOfFirst { it.key == valueString }

    /**
     * Carries the title, the list and the preselection in its arguments Bundle, so it must be
     * opened through its own show, because onCreateDialog reads those keys with !!. The click
     * listener is kept only in a field, not in the Bundle.
     */
    class ListDialogFragment : DialogFragment() {
        var onClickListener: DialogInterface.OnClickListener? = null
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog? {
            // Use the Builder class for convenient dialog construction
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(arguments!!.getString("title"))
            // A selectionIndex of -1 leaves no item checked.
            builder.setSingleChoiceItems(arguments!!.getCharSequenceArray("list"), arguments!!.getInt("selectionIndex"), onClickListener)
            builder.setPositiveButton("Ok", null)
            // Create the AlertDialog object and return it
            return builder.create()
        }

        fun show(fragmentManager: FragmentManager, title: String, list: List<String>, selectionIndex: Int, onClickListener: DialogInterface.OnClickListener) {
            this.onClickListener = onClickListener
            val args = Bundle()
            args.putStringArray("list", list.toTypedArray())
            args.putInt("selectionIndex", selectionIndex)
            args.putString("title", title)
            arguments = args
            show(fragmentManager, title)
        }
    }

    /**
     * key is what formData submits; value is what the button and dialog display.
     */
    class Item(obj: JSONObject) {
        val key: String = obj.getStringWithDefault("key", "")
        val value: String = obj.getStringWithDefault("value", "")
    }

    override fun viewResourceIdentifier(): Int {
        return nl.brileto.designtest.R.layout.input_row_widget_option
    }

    override fun configureView(view: View) {
        view.configureLabel(R.id.textView, title, AppColor.textColor(this).toInt())
        (view.findByIdAndType(R.id.button) as Button).apply {
            // getOrNull covers index -1 and an empty list by showing the placeholder.
            text = items.getOrNull(selectedIndex)?.value ?: " ---"
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val list: List<String> = items.map { it.value }
                    val listener = object: DialogInterface.OnClickListener{
                        // listIndex indexes items directly because list was mapped from items in
                        // the same order.
                        override fun onClick(dialogInterface: DialogInterface, listIndex: Int) {
                            selectedIndex = listIndex
                            text = items[listIndex].value
                            dialogInterface.cancel()
                        }
                    }
                    // The view's context must be an Activity, or this cast throws.
                    ListDialogFragment().show(
                        fragmentManager = (view.context as Activity).fragmentManager,
                        title = title,
                        list = list,
                        selectionIndex = selectedIndex,
                        onClickListener = listener
                    )
                }
            })
        }
    }

    override fun formData(): FormData {
        val data = FormData()
        // When no option matched, the raw value is submitted: a value "x" absent from the options
        // gives index -1 and sends "x".
        data.put(name, items.getOrNull(selectedIndex)?.key ?: valueString)
        return data
    }
}

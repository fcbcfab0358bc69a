/*
 * Renders a tappable row showing a title and a formatted value, and tapping it opens a dialog with
 * a text field. Confirming the dialog stores the typed text in `value`, which formData later
 * submits under submit_name. If the text changed and an onchange link is defined, a progress bar
 * is shown and the link is opened. A later UPDATE_VALUE_FROM_CALLBACK message carrying the same
 * submit_name hides the bar again and tints the value text with the error or success colour.
 */
package nl.brileto.designtest.widgets.input

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setValueTextHolder
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class InputEditTextWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val format_type = obj.getStringWithDefault("format_type", "")
    val format_name = obj.getStringWithDefault("format_name", "")
    val title = obj.getStringWithDefault("title", "???")
    /**
     * Mutable because the dialog's OK button replaces it; formData and configureView read the
     * current text.
     */
    var value = obj.getStringWithDefault("value", "")
    val keyboard_type = obj.getStringWithDefault("keyboard_type", "text")

    val onchange = obj.optLink("onchange")

    /**
     * Used to tint the value text once a callback reports its outcome, with these fallbacks when
     * the JSON gives no colour.
     */
    val success_color = obj.optColor("success_color", AppColor("#577A3A"))
    val error_color = obj.optColor("error_color", AppColor("#FF0000"))

    override fun viewResourceIdentifier(): Int = R.layout.input_link_widget

    override val submitName: String get() = submit_name

    override fun separator_default(): Boolean = true

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)

        if(message.type === WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK) {
            val subname = message.parameters["submit_name"] as? String
            // Messages that name another field, or no field, are ignored.
            if(subname != null  && subname == this.submit_name) {
                val error = message.parameters["error"] as? String

                val valueview = this.view?.findViewById<TextView>(R.id.value)

                // Any string under "error", even an empty one, counts as failure; only a missing
                // or non-string entry counts as success.
                if(error != null) {
                    valueview?.setTextColor(this.error_color.toInt())
                }
                else {
                    valueview?.setTextColor(this.success_color.toInt())

                    // Restore the normal text colour after a short delay
                    Handler().postDelayed(Runnable {
                        // Runs 750 ms later on the current thread's looper, using the captured
                        // valueview rather than looking the view up again.
                        valueview?.setTextColor(AppColor.textColor(this).toInt())
                    }, 750)
                }

                // Hidden on both outcomes, which ends the busy state that showEditText starts for
                // a changed value.
                this.view?.findViewById<ProgressBar>(R.id.progress_bar)?.setVisibility(View.GONE);
            }
        }
    }

    override fun formData(): FormData {
        val data = super.formData()

        // Put even when submit_name is empty, unlike the hidden input, which skips an empty name.
        data.put(submit_name, value)

        return data
    }

    override fun configureView(view: View) {
        view.findViewById<ImageHolder>(R.id.edit_icon).setIcon("md-edit", 16, AppColor.textColor(this))

        view.setRipple(AppColor.transparent(), AppColor.baseColor(this))

        view.setOnClickListener {
            // Needs an activity at click time; the row view is passed along so the dialog can
            // later reveal its progress bar.
            this.showEditText(activity!!, view)
        }

        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())

        view.findViewById<TextView>(R.id.value).setValueTextHolder(value, format_type, format_name, keyboard_type, AppColor.textColor(this))
    }

    fun showEditText(activity: Activity, view: View) {
        val alertDialogBuilder = AlertDialog.Builder(activity);

        val titleview = TextView(activity)
        titleview.setPadding(10, 10, 10, 10);
        titleview.text = title

        alertDialogBuilder.setCustomTitle(titleview);

        val input = EditText(activity)
        input.setKeyboardType(keyboard_type, false, false)
        
        // Pre-filled with the current value, so confirming without edits leaves it unchanged and
        // fires no onchange.
        input.setText(value)

        alertDialogBuilder.setView(input)

        alertDialogBuilder
            .setPositiveButton(activity.getString(R.string.app_ok), DialogInterface.OnClickListener{dialog,id ->
                val old_value = value;

                // old_value keeps the prior text for the comparison below, so changing "ab" to
                // "ab" shows no progress and opens no link.
                value = input.text.toString()

                // The page fragment is notified on every OK, even when the text did not change.
                this.delegate?.getFragment(PageFragment::notifyUpdate)

                if(value != old_value && onchange.isDefined) {
                    // Stays visible until a matching UPDATE_VALUE_FROM_CALLBACK message arrives in
                    // onMessage.
                    view.findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.VISIBLE);

                    this.openLink(onchange)
                }

                activity.hideKeyboard()
            })
            .setNegativeButton(activity.getString(R.string.app_cancel), DialogInterface.OnClickListener{dialog,id -> dialog.cancel()});

        // create alert dialog
        val alertDialog = alertDialogBuilder.create();

        // Asks for the soft keyboard as soon as the dialog appears, which is why the window is set
        // up after create().
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Taps outside the dialog don't dismiss it, so edits aren't lost by accident.
        alertDialog.setCanceledOnTouchOutside(false);

        // Puts the cursor after the pre-filled text.
        input.setSelection(input.getText().length);

        // show it
        alertDialog.show();
    }
}

/*
 * Shows a tappable reaction row built from JSON settings, with a placeholder, an icon and a
 * colored circle button. A tap opens a text dialog, and OK stores the typed text in message before
 * opening the configured link. A later callback message whose submit_name matches postButton
 * colors the value view red on error, or grey and then normal, and hides the progress bar.
 * formData sends the tag and the stored message, so a tap needs configureView to have run with an
 * activity attached.
 */
package nl.brileto.designtest.widgets

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircleButton
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class ReactionInputWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.reaction_input_widget

    val placeholder: String = obj.getStringWithDefault("placeholder", "Leave a comment")
    val tag: String = obj.getStringWithDefault("tag", "unknown")
    val link: Link = obj.optLink("link")
    val postButton: String = obj.getStringWithDefault("post_button", "Send")

    var message: String = ""

    var icon: String = "md-chat"

    /**
     * Computed once at construction, while message still holds its initial text, so later changes
     * to message do not alter this hash.
     */
    override var contentHash = (this as Widget).contentHash + message.hashCode()

    override fun configureView(view: View) {
        preloadLink(link)

        // Update the circle button
        val circle = view.findViewById(R.id.reaction_button) as FrameLayout
        var color = AppColor.contrastColor(this)
        circle.setColoredCircleButton(color, AppColor.platinum())

        // Update the icon
        (view.findViewById(R.id.reaction_button_icon) as ImageHolder).setIcon(icon, 50, AppColor.white())

        // Update the placeholder_text
        (view.findViewById(R.id.placeholder_text) as TextView).text = placeholder

        view.setOnClickListener {
            // The !! throws if the widget has no activity when the row is tapped.
            showEditText(activity!!)
        }
    }

    fun showEditText(activity: Activity) {
        var builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setTitle(placeholder);

        var textInputText = EditText(activity);
        textInputText.setText("")
        textInputText.inputType = InputType.TYPE_CLASS_TEXT
        builder.setView(textInputText);

        // message is assigned before openLink, so formData returns the new entry from this point
        // on.
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { _, _ ->
            message = textInputText.text.toString()
            openLink(link)
        })

        builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })

        val dialog: AlertDialog = builder.create()
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Touches outside the dialog do not close it, so it closes only through OK, Cancel or
        // back.
        dialog.setCanceledOnTouchOutside(false)

        // Puts the cursor after the last character, which for the freshly emptied field is
        // position 0.
        textInputText.setSelection(textInputText.text.length)
        dialog.show()
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)

        // Check if we received a response
        if (message.type == WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK) {
            val submit_name = message.parameters["submit_name"] as? String
            // Callbacks for other submit buttons are ignored, and a missing submit_name fails the
            // null check.
            if (submit_name != null && submit_name == postButton) {
                // A new value
                val errorMessage = message.parameters["error"] as? String ?: null

                // Update the widgets
                val valueView: TextView? = view?.findViewById(R.id.value) as TextView?

                if (errorMessage != null) {

                    // Draw the new value with a red color
                    valueView?.setTextColor(AppColor.red().toInt())

                } else {

                    // Draw the new value with a grey color
                    valueView?.setTextColor(AppColor.grey().toInt())

                    // Wait for a short period and contine in normal color
                    Handler().postDelayed({
                        // After 750 ms the grey success tint reverts to the normal text color,
                        // while the error branch keeps red with no reset.
                        valueView?.setTextColor(AppColor.textColor(this).toInt())
                    }, 750)

                }

                // Hide the progress bar
                (view?.findViewById(R.id.progress_bar) as ProgressBar?)?.visibility = View.GONE

            }
        }
    }

    /**
     * Holds exactly two entries, and message stays empty until OK has been pressed at least once.
     */
    override fun formData(): FormData {
        var data = FormData()
        data.put("tag", tag)
        data.put("message", message)
        return data
    }
}

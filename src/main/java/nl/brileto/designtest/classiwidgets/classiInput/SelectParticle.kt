/*
 * A selectable-option input particle. It holds the chosen option value, writes it into the form
 * data, and renders the matching option title, or a placeholder, into the widget's value holder. A
 * click opens a full-screen dialog that lists the options. Picking one stores its value and title
 * at once, then after a short delay asks the parent to redraw, clears the configured widget group,
 * opens a link and dismisses the dialog referenced by the shared `dialog` field.
 */
package nl.brileto.designtest.classiwidgets.classiInput

import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiInputWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputSelectParticle
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager
import org.jetbrains.anko.textColor

class SelectParticle(parent: ClassiInputWidget, data: DataStructureClassiInputSelectParticle) : BaseParticle<DataStructureClassiInputSelectParticle>(parent, data) {

    /**
     * Starts as the option value, not its title; drawValue and a popup pick are what set it to an
     * option's title.
     */
    var current_value = data.value
    /**
     * Until drawValue runs, this holds the raw value, because no option lookup has happened yet.
     */
    var current_title = data.value

    override fun formData(formData: FormData): FormData {
        // The value is submitted, never the displayed title, so a blank selection is submitted as
        // it stands.
        formData.put(data.submit_name, current_value)
        return formData
    }

    override fun drawValue(view: View) {

        val textview = TextView(view.context).apply {
            gravity = Gravity.END
            maxLines = 2
            val padding = view.context.convertDpToPixel(8f)
            setPadding(padding, padding, padding, padding)
            ellipsize = TextUtils.TruncateAt.END
        }

        // When several options share the value, the first one wins. When none match, the title
        // falls back to the raw value, so an unknown value is still shown as text.
        val current_option = data.options.filter { it.value == current_value }.firstOrNull()
        current_title = current_option?.title ?: current_value

        // A blank value shows the placeholder in a lightened colour, or "-" when the placeholder
        // is blank too.
        if (current_value.isBlank()) {
            textview.text = if (data.placeholder.isBlank()) "-" else data.placeholder
            textview.textColor = AppColor.placeholderColor(parent).lighten(50).toInt()
        } else {
            textview.text = current_title
            textview.textColor = AppColor.placeholderColor(parent).toInt()
        }

        textview.updateLinearLayoutParams(
                width = ViewGroup.LayoutParams.WRAP_CONTENT,
                height = ViewGroup.LayoutParams.WRAP_CONTENT,
                rightMargin = view.context.convertDpToPixel(16f),
                topMargin = view.context.convertDpToPixel(16f)
        )

        // Clearing first stops repeated redraws from stacking extra text views in the holder.
        view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(textview)
    }


    /**
     * Only the most recently opened dialog is kept. Each click builds a new dialog and overwrites
     * this field, so the back button and the option handlers dismiss whichever dialog it points to
     * at that moment.
     */
    var dialog: Dialog? = null
    override fun onClick(view: View) {

        // pop up layout
        val popup_response = view.context.inflate(R.layout.classi_input_widget_select_popup)

        popup_response.findViewById<CircleButton>(R.id.popup_back_button).setSettings(CircleButton.SettingsIcon(
                inner_size = 32f,
                outer_size = 40f,
                icon = "cl_arrow_left",
                background = AppColor.transparent(),
                text_color = AppColor.highlightColor(parent)
        ))

        popup_response.findViewById<CircleButton>(R.id.popup_back_button).setOnClickListener {
            dialog?.dismiss()
        }

        // The loading text stays until the delayed fill below replaces it with data.title.
        popup_response.findViewById<TextView>(R.id.popup_title).text = view.context.getString(R.string.app_loading)

        val popup_dialog = Dialog(view.context, android.R.style.Theme_Light_NoTitleBar)
        popup_dialog.setContentView(popup_response)
        popup_dialog.show()
        DialogManager.registerNewDialog(popup_dialog)
        dialog = popup_dialog

        // fill the option list shortly after the dialog is shown
        popup_response.findViewById<LinearLayout>(R.id.popup_value).postDelayed({
            // The list is emptied before options are inflated, so each option appears once per
            // fill.
            popup_response.findViewById<LinearLayout>(R.id.popup_value).removeAllViews()

            data.options.forEach { item ->
                val item_view = view.context.inflate(R.layout.classi_input_widget_select_popup_item)
                item_view.findViewById<TextView>(R.id.item_value).text = item.title

                // The checkmark is shown on every option whose value equals the current one, so
                // duplicate values each get a checkmark.
                if (current_value == item.value) {
                    item_view.findViewById<ImageHolder>(R.id.item_checkmark).setIcon("cl_checkbox_circle_fill", 24, AppColor.contrastColor(parent))
                    item_view.findViewById<ImageHolder>(R.id.item_checkmark).visibility = View.VISIBLE
                } else {
                    item_view.findViewById<ImageHolder>(R.id.item_checkmark).visibility = View.GONE
                }

                item_view.setRipple(parent)

                item_view.setOnClickListener {
                    // The selection is stored immediately, but the redraw, link and dismiss only
                    // run 200 ms later inside the posted block.
                    current_value = item.value
                    current_title = item.title
                    item_view.postDelayed({
                        parent.request_redraw.invoke()

                        parent.clearWidgetsWithName(data.onfocusClearGroup)

                        // open links when options are clicked
                        if (item.link.isDefined) {
                            parent.openLink(item.link)
                        } else {
                            parent.openLink(data.onchange)
                        }

                        // This reads the field at the time the block runs, so it dismisses the
                        // latest dialog, not necessarily the one that was clicked.
                        this.dialog?.dismiss()
                    }, 200)
                }

                popup_response.findViewById<LinearLayout>(R.id.popup_value).addView(item_view)
            }


            popup_response.findViewById<TextView>(R.id.popup_title).text = data.title

            popup_response.findViewById<TextView>(R.id.popup_subtitle).text = data.subtitle
            // The subtitle view is hidden when the subtitle is blank.
            popup_response.findViewById<TextView>(R.id.popup_subtitle).setIsVisibleBool(!data.subtitle.isBlank())

        }, 100)

    }
}

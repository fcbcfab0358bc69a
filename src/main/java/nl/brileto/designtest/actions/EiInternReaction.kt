/*
 * Builds and shows a full-screen dialog where the user writes a reaction to a link, optionally
 * picks a "send as" option and optionally attaches an image. openPopup inflates the layout and
 * fills the spinner and message field from the link's current values. It wires an
 * ImageUploadPubSub whose callbacks redraw the image row through setIconVisibility and write the
 * chosen image value into an AtomicReference, which the check button's closure also receives.
 * setImageUploadIcons styles the three image buttons once, and setIconVisibility switches between
 * the empty and filled states. The dialog is registered with DialogManager only after it is shown.
 */
package nl.brileto.designtest.actions

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.legacy.widget.Space

import java.util.concurrent.atomic.AtomicReference

import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MenuBar
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getKeyboardFocus
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager
import nl.brileto.designtest.utilities.ImageUploadPubSub

/**
 * Keeps no state of its own: each openPopup call creates its own views, subscriber, image
 * reference and dialog.
 */
object EiInternReaction {
    fun openPopup(dep: ActionHandler.DepInjection){
        AlmaLog.d("Opening the popup")
        val activity = dep.activity
        val context = activity
        val option_widget = dep.option_widget
        val link = dep.link
        val closestNode = dep.closestNode
        val color = AppColor.baseColor(closestNode)
        val inflate = activity.inflate(R.layout.ei_input_reaction_widget_popup)
        inflate.setBackgroundColor(Color.WHITE)
        // Starts from the link's current image. The upload success callback and the remove tap
        // both overwrite it, and the check closure reads it, so all three see the same value.
        val returnImageId = AtomicReference<String?>(link.imageCurrentValue)

        val dialog = Dialog(context, android.R.style.Theme_Light_NoTitleBar)
        val sendAsOptions = link.sendAsOptions
        val sendAsList = sendAsOptions.map { it -> it.title }
        val sendAsLabel = inflate.findViewById<TextView>(R.id.popup_send_as_label)
        val sendAsSpinner = inflate.findViewById<Spinner>(R.id.popup_send_as_spinner)
        // A spinner is only useful when there is a real choice. With zero or one option, the label
        // and spinner are hidden and nothing is selected here.
        if (sendAsList.size > 1) {
            sendAsLabel.visibility = View.VISIBLE
            sendAsSpinner.visibility = View.VISIBLE
            sendAsLabel.text = link.sendAsLabel
            val sendAsAdapter = ArrayAdapter<String>(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                sendAsList
            )
            sendAsSpinner.adapter = sendAsAdapter
            // Preselects the option whose value equals link.sendAsCurrentValue. If no option
            // matches, the spinner keeps its default first position.
            sendAsOptions.firstOrNull {
                it.value == link.sendAsCurrentValue
            }?.let { current ->
                sendAsSpinner.setSelection(
                    sendAsOptions.indexOf(
                        current
                    )
                )
            }
        } else {
            sendAsLabel.visibility = View.GONE
            sendAsSpinner.visibility = View.GONE
        }

        setImageUploadIcons(inflate, color)
        // A null current image is passed as an empty string, so the dialog opens in the empty
        // state with the add button showing.
        setIconVisibility(link.imageCurrentValue ?: "", inflate, color, activity, link)
        val baseUrl = RestClient.getBaseUrl()
        val url = baseUrl + (link.imageUploadLink?.url)
        val uploadSettings =
            ImageUploadPubSub.UploadSettings(url, "square")
        val subscriber = ImageUploadPubSub(uploadSettings)
        val uploadingLabel = inflate.findViewById<TextView>(R.id.uploading_text)
        // Setting a click listener makes the label clickable, so taps on it are consumed and do
        // not reach the views beneath it.
        uploadingLabel.setOnClickListener {
        }
        subscriber.setOnImageUploadListener(object :
            ImageUploadPubSub.Response {
            override fun success(result: ImageUploadPubSub.Success) {
                uploadingLabel.visibility = View.GONE
                // Chooses what the thumbnail shows: a non-blank uploadResponse first, then
                // imageResource as a string, else empty. An empty value puts the row back into the
                // add state.
                val visible = if (result.uploadResponse != null && !result.uploadResponse.isBlank()) {
                    result.uploadResponse
                } else {
                    if (result.imageResource != null) {
                        result.imageResource.toString()
                    } else {
                        ""
                    }
                }
                setIconVisibility(visible, inflate, color, activity, link)

                val submit: String

                // The submitted value can differ from the displayed one. For example, imageId 42
                // submits "42" while the thumbnail shows uploadResponse. An imageId of 0 counts as
                // missing and falls through to imageResource.
                if (result.imageId != null && result.imageId != 0) {
                    submit = result.imageId.toString()
                } else if (result.imageResource != null) {
                    submit = result.imageResource.toString()
                } else {
                    submit = ""
                    AlmaLog.e(Exception("Image upload for is wrong because there is no image_id or url"))
                }
                returnImageId.set(submit)
                AlmaLog.d("New image " + visible + "  submit: " + returnImageId.get())
            }

            // On error, the stored image value and the icons stay as they were; only the uploading
            // label is hidden.
            override fun error(exception: Exception) {
                AlmaLog.e(exception)
                uploadingLabel.visibility = View.GONE
                Toast.makeText(activity, exception.message, Toast.LENGTH_LONG).show()
            }

            override fun cancel() {
                uploadingLabel.visibility = View.GONE
                AlmaLog.d("Cancelde")
                super.cancel()
            }
        })

        // Auto-open launches the picker as soon as the popup is built and shows the uploading
        // label before the user taps anything.
        if (link.imageAutoOpen == true) {
            subscriber.requestImagePicker(activity)
            uploadingLabel.visibility = View.VISIBLE
        }

        // One listener is shared by the thumbnail, add and remove views. While an image value is
        // held, any of them clears it instead of opening the picker, so tapping a filled thumbnail
        // removes the image rather than replacing it.
        val listener: (View) -> Unit = {
            //Remove image
            if (returnImageId.get().isNullOrBlank().not()) {
                returnImageId.set("")
                setIconVisibility("", inflate, color, activity, link)
            } else {
                subscriber.requestImagePicker(activity)
                uploadingLabel.visibility = View.VISIBLE
            }
        }
        inflate.findViewById<ImageHolder>(R.id.icon).setOnClickListener(listener)
        inflate.findViewById<ImageHolder>(R.id.addIcon).setOnClickListener(listener)
        inflate.findViewById<ImageHolder>(R.id.removeIcon).setOnClickListener(listener)


        val popup_editItem = inflate.findViewById<EditText>(R.id.popup_main_content)
        popup_editItem.setText(link.messageCurrentValue)
        // Posting defers the focus and keyboard request until the view has been attached and laid
        // out inside the dialog.
        popup_editItem.post {
            popup_editItem.requestFocus()
            context.getKeyboardFocus(popup_editItem)
        }
        val title = link.title
        val bgcolor = closestNode.colorWithName(Node.Colors.BrandBackgroundColor)
        val textColor = closestNode.colorWithName(Node.Colors.TopBarTextColor)
        val headerNodeColor = AppColor.headerBackgroundColor(closestNode)

        // The close closure gets only the dialog. The check closure gets the views, a copied
        // option list, the shared image reference, the widget, dep and the dialog, so it reads the
        // final values at tap time.
        val onClose = EiInternReactionOpenPopupStructClosure(dialog)
        val closeButtons = listOf(
            MenuBar.MenuButton("md_close", onClose)
        )
        val onCheck = EiInternReactionOpenPopupStructClosure2(
            link, inflate, sendAsOptions.toMutableList(), returnImageId, option_widget, dep, dialog
        )
        val checkButtons = listOf(
            MenuBar.MenuButton("md-check", onCheck)
        )
        val menuStructure =
            MenuBar.MenuStructure(textColor, bgcolor, headerNodeColor, title, closeButtons, checkButtons)
        inflate.findViewById<MenuBar>(R.id.menu).update(menuStructure)
        // The content view must be set before show so the dialog appears with the configured menu
        // bar and fields.
        dialog.setContentView(inflate)
        dialog.show()
        DialogManager.registerNewDialog(dialog)
    }

    /**
     * Only styles the buttons; which of them are visible is left to setIconVisibility. The add
     * button is transparent with a 3px stroke, the remove button is white with the same stroke,
     * and the thumbnail has a light blue fill and no stroke, all with 10px corners.
     */
    private fun setImageUploadIcons(inflate: View, baseColor: AppColor) {
        //Set the add icon
        val addIcon = inflate.findViewById<ImageHolder>(R.id.addIcon)
        addIcon.setIcon(
            "md-add",
            20,
            baseColor
        )
        val btnBg = GradientDrawable()
        btnBg.shape = GradientDrawable.RECTANGLE
        btnBg.setColor(Color.TRANSPARENT)
        // GradientDrawable takes stroke width and corner radius in pixels, so these are not scaled
        // by screen density.
        btnBg.setStroke(3, baseColor.toInt())
        btnBg.cornerRadius = 10.0f
        addIcon.setBackground(btnBg)

        // Set the remove icon
        val removeIcon = inflate.findViewById<ImageHolder>(R.id.removeIcon)
        removeIcon.setIcon(
            "md-close",
            20,
            baseColor
        )

        val removeBtnBg = GradientDrawable()
        removeBtnBg.shape = GradientDrawable.RECTANGLE
        removeBtnBg.setColor(Color.WHITE)
        removeBtnBg.setStroke(3, baseColor.toInt())
        removeBtnBg.cornerRadius = 10.0f
        removeIcon.setBackground(removeBtnBg)


        val icon = inflate
            .findViewById<ImageHolder>(R.id.icon)
        val btnBg2 = GradientDrawable()
        btnBg2.shape = GradientDrawable.RECTANGLE
        btnBg2.setColor(AppColor("#E4F1FD").toInt())
        btnBg2.cornerRadius = 10.0f
        icon.setBackground(btnBg2)
    }

    /**
     * Called when the popup opens, after a successful upload and after a remove tap, so it must
     * fully reset the row each time rather than adjust it.
     */
    internal fun setIconVisibility(
        visibleImage: String,
        inflate: View,
        baseColor: AppColor,
        activity: Activity,
        link: Link
    ) {
        val addIcon = inflate.findViewById<ImageHolder>(R.id.addIcon)
        val removeIcon = inflate.findViewById<ImageHolder>(R.id.removeIcon)
        val icon = inflate.findViewById<ImageHolder>(R.id.icon)
        val spacer = inflate.findViewById<Space>(R.id.spacer)
        val removeSpacer = inflate.findViewById<Space>(R.id.removeSpacer)
        // A blank value shows a placeholder icon with the add button. A non-blank value loads that
        // image into the thumbnail and swaps in the remove button.
        if (visibleImage.isBlank()) {
            addIcon.visibility = View.VISIBLE
            removeIcon.visibility = View.GONE
            icon.setIcon("md_image", 20, baseColor)
            // The 16dp padding frames the small placeholder icon; the real image gets 0 padding so
            // it fills the rounded background.
            val padding = activity.convertDpToPixel(16f)
            icon.setPadding(padding, padding, padding, padding)
        } else {
            addIcon.visibility = View.GONE
            removeIcon.visibility = View.VISIBLE
            icon.setImage(visibleImage)
            val padding = activity.convertDpToPixel(0f)
            icon.setPadding(padding, padding, padding, padding)
        }
        // Runs after the block above and can override it. Without an image submit name, the whole
        // row is hidden, whatever image is held. Otherwise the thumbnail and spacers are shown,
        // and add and remove keep the visibility set above.
        if (link.imageSubmitName.isNullOrBlank()) {
            icon.visibility = View.GONE
            spacer.visibility = View.GONE
            addIcon.visibility = View.GONE
            removeSpacer.visibility = View.GONE
            removeIcon.visibility = View.GONE
        } else {
            icon.visibility = View.VISIBLE
            spacer.visibility = View.VISIBLE
            removeSpacer.visibility = View.VISIBLE
        }
    }
}

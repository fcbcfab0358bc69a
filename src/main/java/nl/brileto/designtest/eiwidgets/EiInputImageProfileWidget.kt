/*
 * Lets the user pick and upload a profile image and sends its result as a form value. The widget
 * keeps two pieces of state: currentImage, the image shown, and submitValue, the value sent under
 * submit_name. Both start from the parsed data and are replaced when an upload succeeds. Tapping
 * either the image or the edit text opens the picker through uploadImage. Its listener then
 * updates the state, or shows a toast on error. formData reads submitValue whenever the form is
 * collected.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.TextView
import android.widget.Toast

import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputImageProfileWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.ImageUploadPubSub

import org.json.JSONObject

class EiInputImageProfileWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureEiInputImageProfileWidget(obj)
    /**
     * These fields live on the widget, not the view, so an uploaded image and its id persist
     * through redraws.
     */
    var currentImage = data.uploadedImage
    var submitValue = data.value.toString()
    /**
     * The upload target is the base URL joined with the upload link's path, with the "square"
     * setting.
     */
    val uploadImage = ImageUploadPubSub(
        ImageUploadPubSub.UploadSettings(
            RestClient.baseUrl + data.uploadLink.url,
            "square"
        )
    )

    override fun configureView(view: View) {
        // The separator line is inset 84 on the left and 16 on the right.
        this.customSeparator = (SeparatorSettings(
            leftPadding = 84f,
            rightPadding = 16f))

        (view.findViewById(R.id.image) as ImageHolder).apply {
            setBackgroundColor(AppColor.placeholderGrey().toInt())
        }

        this.uploadImage.setOnImageUploadListener(object : ImageUploadPubSub.Response {
            override fun success(result: ImageUploadPubSub.Success) {
                val imageUrl = result.uploadResponse
                // A non-blank URL from the server wins over the local image resource as the image
                // to show; if neither is present, currentImage stays as it was.
                if (imageUrl != null && imageUrl.isNotBlank()) {
                    currentImage = imageUrl
                    request_redraw()
                } else if (result.imageResource != null) {
                    currentImage = result.imageResource.toString()
                    request_redraw()
                }

                val imageId = result.imageId
                // An id of 0 counts as missing, so the value falls back to the image resource;
                // with neither present, submitValue keeps its old value and the error is only
                // logged.
                if (imageId != null && imageId != 0) {
                    submitValue = imageId.toString()
                } else if (result.imageResource != null) {
                    submitValue = result.imageResource.toString()
                } else {
                    AlmaLog.e(Exception("Image upload for is wrong because there is no image_id or url"))
                }

                AlmaLog.d("New image $currentImage  submit: $submitValue")
            }

            override fun error(exception: Exception) {
                val friendlyError = AlmaLog.printFriendlyError(exception)
                AlmaLog.e(exception)
                // A friendly message is shown when AlmaLog can give one, otherwise the raw
                // exception message.
                if (friendlyError != null) {
                    Toast.makeText(view.context, friendlyError, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(view.context, exception.message, Toast.LENGTH_LONG).show()
                }

            }
        })

        (view.findViewById(R.id.image) as ImageHolder).setOnClickListener {
            this.uploadImage.requestImagePicker(this@EiInputImageProfileWidget)
        }

        (view.findViewById(R.id.edit_text) as TextView).setOnClickListener {
            this.uploadImage.requestImagePicker(this@EiInputImageProfileWidget)
        }

        (view.findViewById(R.id.title) as TextView).apply {
            text = data.title
            setWidgetStyle(data.title_style(this@EiInputImageProfileWidget))
        }
        (view.findViewById(R.id.subtitle) as TextView).apply {

            text = data.subtitle
            setWidgetStyle(data.subtitle_style(this@EiInputImageProfileWidget))
        }

        (view.findViewById(R.id.edit_text) as TextView).apply {
            text = data.newText
            setWidgetStyle(data.editText_style(this@EiInputImageProfileWidget))
        }


        // A blank currentImage leaves only the grey placeholder background set above.
        if (currentImage.isNotBlank()) {
            (view.findViewById(R.id.image) as ImageHolder).setImage(currentImage)
        }
    }

    /**
     * The parent's form data is extended with submit_name mapped to the latest submitValue.
     */
    override fun formData(): FormData {
        val d = super.formData()
        d.put(data.submit_name, submitValue)
        return d
    }

    override fun viewResourceIdentifier() = R.layout.ei_input_image_profile_widget
}

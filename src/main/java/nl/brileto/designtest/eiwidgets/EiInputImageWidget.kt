/*
 * Renders an image-upload input as one of four panels (square or round, each with or without an
 * image), chosen from the shape and from whether an image is present, and reports the chosen
 * upload as form data. configureView hides all panels and lets update_state show one. Tapping the
 * view opens an upload link that carries the submit name and shape. The result comes back through
 * onMessage: an ONUPLOAD message with a matching submit_name replaces the shown image with its
 * fallback and the submitted value with the image id or url. formData then returns that value, so
 * submitValue and currentImage are the state shared between these paths.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputImageWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.setMaskShapeBasedOnName
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

/**
 * Widget that lets the user pick an image to upload. The shape decides whether a
 * square ("rectangle", "heading") or a masked round layout is shown.
 * The uploaded image id or url is sent as form data under submit_name.
 *
 * @property data DataStructureEiInputImageWidget
 * @property submitValue String
 * @property currentImage String
 * @constructor
 */
class EiInputImageWidget(
        val obj: JSONObject,
        parent: Node?
) : Widget(obj, parent) {
    /**
     * Parsed once from the same JSON given to the Widget base; the other members read their
     * settings from here.
     */
    val data = DataStructureEiInputImageWidget(obj)

    /**
     * Saves that which was selected as upload
     */
    private var submitValue: String = if (data.value == 0) {
        ""
    } else {
        data.value.toString()
    }

    override fun configureView(view: View) {

        preloadLink(data.link)

        // All four panels are hidden first because each helper only toggles its own pair (square
        // or round), so the other pair would otherwise keep whatever visibility the layout gives
        // it.
        view.findViewById<FrameLayout>(R.id.square_active).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.round_active).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.round_inactive).visibility = View.GONE
        view.findViewById<FrameLayout>(R.id.square_inactive).visibility = View.GONE

        update_state(view)

        view.setOnClickListener {
            // The upload target is the base url joined with the widget's link url. submit_name and
            // shape go into the upload settings so that the reply can later be matched in
            // onMessage by submit_name.
            val link = Link.applyString(RestClient.baseUrl + data.link.url, Link.Types.InternUploadLink)
            link.image_upload = PageFragment.ImageUploadSettings(link.full_url, data.submit_name, "", data.shape, "")

            AlmaLog.d("Upload url " + link)
            openLink(link)
        }

        // Posted so it runs after layout, when measuredWidth is known; run directly, the width
        // could still be 0.
        view.post {
            if (data.shape == "heading") {
                val widthOfParent = view.measuredWidth.toDouble()
                // A heading's height is its width divided by 1.7, so a 340 px wide view gets 200
                // px. The same height goes to the container, the image and both square panels so
                // they line up.
                val height = (widthOfParent / 1.7).toInt()
                view.layoutParamsSetSize(null, height)
                view.findViewById<ImageHolder>(R.id.square_active_image).layoutParamsSetSize(null, height)
                view.findViewById<FrameLayout>(R.id.square_inactive).layoutParamsSetSize(null, height)
                view.findViewById<FrameLayout>(R.id.square_active).layoutParamsSetSize(null, height)
            }
        }
    }

    /**
     * Starts as the uploaded image from the data and is replaced by the fallback of a matching
     * upload; a blank value selects the panel without an image.
     */
    private var currentImage = data.uploadedImage

    /**
     * "rectangle" and "heading" use the square panels; any other shape name, including an unknown
     * one, uses the round panels, which are masked by that name.
     */
    private fun update_state(view: View) {
        when (data.shape) {
            "rectangle","heading" -> {
                if (currentImage.isBlank()) {
                    squareNoImage(view)
                } else {
                    squareGotImage(view)
                }
            }
            else -> {
                if (currentImage.isBlank()) {
                    roundNoImage(view)
                } else {
                    roundGotImage(view)
                }
            }
        }
    }

    private fun squareGotImage(view: View) {
        view.findViewById<FrameLayout>(R.id.square_active).visibility = View.VISIBLE
        view.findViewById<FrameLayout>(R.id.square_inactive).visibility = View.GONE

        view.findViewById<ImageHolder>(R.id.square_active_image).setImage(currentImage)
        view.findViewById<ImageHolder>(R.id.square_active_image).placeholder = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.square_active_image).errorFallback = R.drawable.placeholder
        // The badge shows editTitle on half-transparent black with white colors; the remaining
        // numbers are passed through as given.
        val badgeIconSettings = BadgeIcon.Settings(
                data.editTitle,
                AppColor.black().setAlpha(0.5),
                2,
                AppColor.white(),
                AppColor.white(),
                80.0f,
                10.0f
        )
        view.findViewById<BadgeIcon>(R.id.square_active_badge).setSettings(badgeIconSettings)
    }

    fun roundGotImage(view: View) {
        view.findViewById<LinearLayout>(R.id.round_active).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.round_inactive).visibility = View.GONE

        view.findViewById<ImageHolder>(R.id.round_active_image).setBackgroundColor(AppColor.highlightColor(this).toInt())
        view.findViewById<ImageHolder>(R.id.round_active_image).placeholder = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.round_active_image).errorFallback = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.round_active_image).setImage(currentImage)

        view.findViewById<TextView>(R.id.round_active_text).text = data.editTitle
        // Uses the text color from the editTitle style when it is set, otherwise the app's
        // contrast color.
        view.findViewById<TextView>(R.id.round_active_text).setAppTextColor(data.editTitle_style(this).text_color ?: AppColor.contrastColor(this))

        view.findViewById<MaskableFrameLayout>(R.id.imageMask).setMaskShapeBasedOnName(data.shape)
    }

    private fun roundNoImage(view: View) {
        view.findViewById<LinearLayout>(R.id.round_active).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.round_inactive).visibility = View.VISIBLE

        // The inverted text color is used for both icon and title so they stand out on the
        // highlight-colored background set below.
        val color = AppColor.invertedTextColor(this)
        view.findViewById<ImageHolder>(R.id.round_inactive_icon).setIcon(data.newIcon, 40, color)
        view.findViewById<TextView>(R.id.round_inactive_text).text = data.newTitle
        view.findViewById<TextView>(R.id.round_inactive_text).setAppTextColor(color)
        view.findViewById<FrameLayout>(R.id.round_inactive_background).setBackgroundColor(AppColor.highlightColor(this).toInt())

        view.findViewById<MaskableFrameLayout>(R.id.imageMaskInactive).setMaskShapeBasedOnName(data.shape)
    }

    private fun squareNoImage(view: View) {
        view.findViewById<FrameLayout>(R.id.square_active).visibility = View.GONE
        view.findViewById<FrameLayout>(R.id.square_inactive).visibility = View.VISIBLE

        val color = AppColor.invertedTextColor(this)
        view.findViewById<ImageHolder>(R.id.square_inactive_icon).setIcon(data.newIcon, 40, color)
        view.findViewById<TextView>(R.id.square_inactive_text).text = data.newTitle
        view.findViewById<TextView>(R.id.square_inactive_text).setAppTextColor(color)
        view.findViewById<FrameLayout>(R.id.square_inactive).setBackgroundColor(AppColor.highlightColor(this).toInt())
    }

    override fun onMessage(message: WidgetMessage) {
        // Captured once and may be null. In that case the state still changes but nothing is
        // redrawn, and the next configureView shows the new currentImage.
        val view: View? = view

        when (message.type) {
            WidgetMessage.Type.ONUPLOAD -> {
                /**
                 * Stores as submit value:
                 *
                 *  - image_id if it is set and not 0
                 *  - url if there is no image_id but a non-blank url
                 *
                 *  The fallback, if given, is shown as the current image.
                 */
                val url: String? = message.parameters["url"] as? String
                val image_id: Int? = message.parameters["image_id"] as? Int
                val fallback: String? = message.parameters["fallback"] as? String
                val submit_name: String? = message.parameters["submit_name"] as? String

                AlmaLog.d("Uploaded url for $submit_name: $url image_id:$image_id")
                // Upload replies for other widgets are ignored by comparing submit names.
                if (submit_name == data.submit_name) {
                    // The fallback only changes what is displayed; the value that is submitted is
                    // chosen separately below.
                    if (fallback != null) {
                        currentImage = fallback
                        if (view != null) {
                            AlmaLog.d("IMAGE SET $currentImage")
                            update_state(view)
                        }
                    }

                    // image_id takes precedence over url, and an id of 0 counts as missing, like
                    // data.value above. If neither is usable, the error is logged and the previous
                    // submitValue stays.
                    if (image_id != null && image_id != 0) {
                        this.submitValue = image_id.toString()
                    } else if (url != null && url.isNotBlank()){
                        this.submitValue = url
                    } else {
                        AlmaLog.e(Exception("Image upload for $submit_name is wrong because there is no image_id or url"))
                    }
                }
            }
            WidgetMessage.Type.UPLOAD_ERROR -> {
                val error = message.parameters["error"] as? String
                // Shows the error text from the message; this branch does not check submit_name,
                // so each widget that receives the message shows it.
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
            }
            else -> {
            }
        }
    }

    override val submitName: String get() = data.submit_name

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_input_image_widget
    }

    /**
     * Returns a single entry keyed by submit_name, whose value may be the empty string when
     * nothing was uploaded.
     */
    override fun formData(): FormData {
        val r = FormData()
        r.put(data.submit_name, submitValue)
        return r
    }

}

/*
 * A form widget that lets the user pick and upload an image, then submits the resulting image id
 * or URL under one or two field names. configureView hides all four state panels, calls
 * update_state to show the square or round variant for the current shape and image, and on tap
 * opens an upload link carrying both submit names and shapes. The upload result comes back later
 * through onMessage, which updates currentImage and the submit values and redraws. formData reads
 * those values, so a form sent before the ONUPLOAD message arrives still carries the initial
 * values.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputImageWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setMaskShapeBasedOnName
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class ClassiInputImageWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val obj=obj
    val data = DataStructureClassiInputImageWidget(obj)
    private var currentImage:String=data.uploadedImage
    /**
     * A stored value of 0 counts as no image yet, so the field starts as an empty string rather
     * than "0"; the secondary value follows the same rule.
     */
    private var submitValue:String=if (data.value==0) "" else data.value.toString()
    private var submitValueSecondary:String=if (data.secondaryValue==0) "" else data.secondaryValue.toString()

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_input_image_widget
    }

    override fun configureView(view: View) {
        // Every panel starts hidden, so update_state only has to switch the pair that matches the
        // shape; the other pair stays hidden.
        view.findViewById<View>(R.id.square_active)!!.visibility=View.GONE
        view.findViewById<View>(R.id.round_active)!!.visibility=View.GONE
        view.findViewById<View>(R.id.round_inactive)!!.visibility=View.GONE
        view.findViewById<View>(R.id.square_inactive)!!.visibility=View.GONE


        update_state(view!!)
        view.setOnClickListener{
            var url2=RestClient.baseUrl+data.link.url
            var link=Link.applyString(
                url2,
                Link.Types.InternUploadLink)
            // The upload settings carry both submit names, so the later ONUPLOAD message can be
            // matched back to the primary or secondary field in onMessage.
            link.image_upload= PageFragment.ImageUploadSettings(
                link.full_url!!,
                data.submit_name,
                data.secondarySubmitName,
                data.shape,
                data.secondaryShape
            )
            AlmaLog.d("Upload url "+link)

            openLink(link)
        }
        // Heading and rectangle shapes derive their height from the measured width
        view?.let {
            // post runs after layout, when measuredWidth is known. For a width of 340, a rectangle
            // gets 340 / 2.0 = 170 and a heading gets 340 / 1.7 = 200 as its height.
            it.post{
                if (data.shape=="heading" || data.shape=="rectangle") {
                    val boxSide=it.measuredWidth/if (data.shape=="rectangle") 2.0 else 1.7
                    val height=(boxSide).toInt()
                    // The same height goes to the root, the image and both square panels, so the
                    // active and inactive states keep the same size when update_state swaps them.
                    view!!.layoutParamsSetSize(null, height)
                    view.findViewById<ImageHolder>(R.id.square_active_image)!!.layoutParamsSetSize(null, height)
                    view.findViewById<FrameLayout>(R.id.square_inactive)!!.layoutParamsSetSize(null, height)
                    view.findViewById<FrameLayout>(R.id.square_active)!!.layoutParamsSetSize(null, height)
                }
            }
        }
    }

    private fun update_state(view:View) {
        // Rectangle and heading use the square panels. Any other shape name takes the round branch
        // and is applied as the mask of both round frames.
        if (data.shape=="rectangle" || data.shape=="heading") {
            if (currentImage.isBlank()) {
                square_no_image(view)
            } else {
                square_got_image(view)
            }
        } else {
            view.findViewById<MaskableFrameLayout>(R.id.imageMask).setMaskShapeBasedOnName(data.shape)
            view.findViewById<MaskableFrameLayout>(R.id.imageMaskInactive).setMaskShapeBasedOnName(data.shape)
            if (currentImage.isBlank()) {
                round_no_image(view)
            } else {
                round_got_image(view)
            }
        }
    }

    private fun square_got_image(view:View) {
        view.findViewById<View>(R.id.square_active)!!.visibility=View.VISIBLE
        view.findViewById<View>(R.id.square_inactive)!!.visibility=View.GONE
        view.findViewById<ImageHolder>(R.id.square_active_image).setImage(currentImage)
        view.findViewById<ImageHolder>(R.id.square_active_image).placeholder = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.square_active_image).errorFallback = R.drawable.placeholder
        // The badge shows the edit title on half-transparent black over the uploaded image.
        val settings=
            BadgeIcon.Settings(
                data.editTitle,
                AppColor.black().setAlpha(0.5),
                2,
                AppColor.white(),
                AppColor.white(),
                80f,
                10f
            )
        view.findViewById<BadgeIcon>(R.id.square_active_badge).setSettings(settings)

    }

    /**
     * Shows the uploaded image on a highlight-colour background. The title colour falls back to
     * the contrast colour when the editTitle style gives no text colour.
     */
    fun round_got_image(view:View) {
        view.findViewById<View>(R.id.round_active)!!.visibility=View.VISIBLE
        view.findViewById<View>(R.id.round_inactive)!!.visibility=View.GONE
        view.findViewById<ImageHolder>(R.id.round_active_image).setBackgroundColor(AppColor.highlightColor(this).toInt())
        view.findViewById<ImageHolder>(R.id.round_active_image).placeholder = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.round_active_image).errorFallback = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.round_active_image).setImage(currentImage)
        view.findViewById<TextView>(R.id.round_active_text).setText(data.editTitle)
        view.findViewById<TextView>(R.id.round_active_text).setAppTextColor(data.editTitle_style(this).text_color ?: AppColor.contrastColor(this))
    }

    /**
     * The empty state shows newIcon and newTitle in the inverted text colour on the highlight
     * colour, and hides the active round panel.
     */
    private fun round_no_image(view: View) {
        view.findViewById<View>(R.id.round_active)!!.visibility=View.GONE
        view.findViewById<View>(R.id.round_inactive)!!.visibility=View.VISIBLE
        val color=AppColor.invertedTextColor(this)
        view.findViewById<ImageHolder>(R.id.round_inactive_icon).setIcon(data.newIcon,40,color)
        view.findViewById<TextView>(R.id.round_inactive_text).setText(data.newTitle)
        view.findViewById<TextView>(R.id.round_inactive_text).setAppTextColor(color)
        view.findViewById<View>(R.id.round_inactive_background).setBackgroundColor(AppColor.highlightColor(this).toInt())
    }

    /**
     * This is the square counterpart of round_no_image; the highlight colour is set on the
     * inactive panel itself.
     */
    private fun square_no_image(view: View) {
        view.findViewById<View>(R.id.square_active)!!.visibility=View.GONE
        view.findViewById<View>(R.id.square_inactive)!!.visibility=View.VISIBLE
        val color=AppColor.invertedTextColor(this)
        view.findViewById<ImageHolder>(R.id.square_inactive_icon).setIcon(data.newIcon,40,color)
        view.findViewById<TextView>(R.id.square_inactive_text).setText(data.newTitle)
        view.findViewById<TextView>(R.id.square_inactive_text).setAppTextColor(color)
        view.findViewById<View>(R.id.square_inactive).setBackgroundColor(AppColor.highlightColor(this).toInt())
    }


    /**
     * It handles two message types: ONUPLOAD results, matched to a field by submit_name, and
     * UPLOAD_ERROR, which is shown to the user.
     */
    override fun onMessage(message: WidgetMessage) {
        val view=view
        if (message.type==WidgetMessage.Type.ONUPLOAD) {
            val url=message.parameters["url"] as? String
            val image_id=message.parameters["image_id"] as? Int
            val fallback=message.parameters["fallback"] as? String
            val submitName=message.parameters["submit_name"] as? String
            AlmaLog.d("Uploaded url for "+submitName+ ": "+url+ " image_id:"+image_id)


            // Only the primary field changes the displayed image, using the fallback string. A
            // secondary upload only stores its submit value.
            if (submitName==data.submit_name) {
                if (fallback!=null) {
                    currentImage = fallback
                    view?.let {
                        AlmaLog.d("IMAGE SET " + currentImage)
                        update_state(it)
                    }
                }
                // An image id wins over a URL, and an id of 0 counts as absent. With image_id 42
                // and any url the value becomes "42"; with image_id 0 and a non-blank url it
                // becomes the url.
                if (image_id!=null && image_id!=0) {
                    submitValue=image_id.toString()
                } else if (url!=null && !url.isBlank()) {
                    submitValue=url
                } else {
                    AlmaLog.e(Exception("Image upload for "+submitName+" is wrong because there is no image_id or url"))
                }
            } else if (submitName==data.secondarySubmitName) {
                if (image_id!=null && image_id!=0) {
                    submitValueSecondary=image_id.toString()
                } else if (url!=null && !url.isBlank()) {
                    submitValueSecondary=url
                } else {
                    AlmaLog.e(Exception("Image upload2 for "+submitName+" is wrong because there is no image_id or url"))
                }
            }

            // This runs for every ONUPLOAD message, even when submit_name matched neither field.
            clearWidgetsWithName(data.onfocusClearGroup)
        } else if  (message.type==WidgetMessage.Type.UPLOAD_ERROR) {
            val error=message.parameters["error"] as? String
            // The error text goes to a long toast.
            Toast.makeText(activity,error, Toast.LENGTH_LONG).show()
        }
    }


    override val submitName: String get() {
        return data.submit_name
    }

    /**
     * The primary field is always written, even as an empty string. The secondary field is added
     * only when a secondary submit name is configured.
     */
    override fun formData(): FormData {
        val result=FormData()

        result.put(data.submit_name,submitValue)
        if (!data.secondarySubmitName.isBlank()) {
            result.put(data.secondarySubmitName,submitValueSecondary)
        }
        return result
    }

}

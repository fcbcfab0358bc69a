/*
 * A form widget, configured from JSON, that lets the user upload an image and keeps the result for
 * form submission. configureView binds the title, icon and preview, and makes the icon open an
 * upload link that carries ImageUploadSettings. onMessage then handles PROGRESS, ONUPLOAD and
 * UPLOAD_ERROR messages to update the progress text, the preview and the stored value. The value
 * field is what formData submits, while preview is only what the image shows.
 */
package nl.brileto.designtest.widgets.input

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import android.widget.Toast
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class InputImageUpload(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val title = obj.getStringWithDefault("title", "")
    val upload_link = obj.getStringWithDefault("upload_link", "")
    val icon = obj.optString("icon", "md-upload")

    var value = obj.getStringWithDefault("value", "")
    /**
     * Starts from the same "value" key as value; the two differ only after the fallback branch in
     * onMessage.
     */
    var preview = obj.getStringWithDefault("value", "")


    override fun separator_default(): Boolean { return true }
    internal override fun viewResourceIdentifier() = R.layout.input_image_upload
    override val submitName: String get() = submit_name
    /**
     * Puts the current value under submit_name; after a successful upload this is the url from the
     * last ONUPLOAD message.
     */
    override fun formData(): FormData {
        val data = FormData()
        data.put(submit_name, value)
        return data
    }

    override fun configureView(view: View) {

        val progress = view.findViewById<TextView>(R.id.progress)
        // Hidden on every bind; only onMessage makes it visible again.
        progress.visibility = View.GONE

        view.findViewById<TextView>(R.id.textView6).text = title
        view.findViewById<ImageHolder>(R.id.icon).setIcon(icon, 50, AppColor.black())

        // The text "null" is treated like a blank value, so no preview image is loaded for it.
        if (value.isNotBlank() && value != "null"){
            view.findViewById<ImageHolder>(R.id.image_preview).setImage(preview)
        }

        // Opens preview rather than value, so after a fallback it shows the fallback image.
        view.findViewById<ImageHolder>(R.id.image_preview).setOnClickListener {
            var link = Link.openImage(preview)
            openLink(link)
        }

        view.findViewById<ImageHolder>(R.id.icon).setOnClickListener {
            // An empty upload_link shows an error instead of opening a link.
            if (upload_link.length > 0) {
                var link = Link.applyString(upload_link, Link.Types.InternUploadLink)
                // Only the url and submit_name come from this widget; the other positional
                // arguments are fixed literals.
                link.image_upload = PageFragment.ImageUploadSettings(
                        url = link.full_url,
                        submit_name,
                        "",
                        "square",
                        ""
                )
                openLink(link)
            } else {
                openError("The edit link is wrong try again in the future")
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onMessage(message: WidgetMessage) {
        val view = view
        // handle message

        if (message.type == WidgetMessage.Type.PROGRESS) {

            // A missing or non-Int progress parameter counts as 100, so it takes the finished
            // branch.
            val p = message.parameters["progress"] as? Int ?: 100

            AlmaLog.i("PROGRESS $p")

            // For example, p = 40 shows "40%" and hides the preview, while p = 100 shows the
            // preview at once and writes "100%" after 300 ms.
            if (p >= 100) {

                view?.findViewById<TextView>(R.id.progress)?.postDelayed({

                    view?.findViewById<TextView>(R.id.progress)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.progress)?.text = "$p%"
                }, 300)

                view?.findViewById<ImageHolder>(R.id.image_preview)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<TextView>(R.id.progress)?.text = "$p%"
                view?.findViewById<TextView>(R.id.progress)?.visibility = View.VISIBLE
                view?.findViewById<ImageHolder>(R.id.image_preview)?.visibility = View.GONE
            }

        } else if (message.type == WidgetMessage.Type.ONUPLOAD) {
            val v = message.parameters["url"] as? String
            val fallback = message.parameters["fallback"] as? String
            AlmaLog.i("Uploaded " + v)


            if (v != null) {

                // If this message comes right after a 100% PROGRESS message, the 400 ms clear runs
                // after that message's 300 ms write.
                view?.findViewById<TextView>(R.id.progress)?.postDelayed({

                    view?.findViewById<TextView>(R.id.progress)?.text = ""
                    view?.findViewById<TextView>(R.id.progress)?.visibility = View.GONE
                }, 400)

                Toast.makeText(
                        activity,
                        "Upload is klaar",
                        Toast.LENGTH_LONG
                ).show()
                // Both fields take the uploaded url. The next check may replace preview but never
                // value.
                value = v
                preview = v
                view?.findViewById<ImageHolder>(R.id.image_preview)?.visibility = View.VISIBLE
                view?.findViewById<ImageHolder>(R.id.image_preview)?.setImage(v)
                // If v is all digits, such as "123", or blank, the image uses the fallback. value
                // stays "123", so the form still submits it.
                if (fallback != null) {
                    // value is wrong
                    if (v.matches(Regex("^\\d+$")) || v.isBlank()) {
                        // use fall back
                        view?.findViewById<ImageHolder>(R.id.image_preview)?.setImage(fallback)
                        preview = fallback
                    }
                }
            } else {
                // A missing or non-String url leaves value unchanged and only shows this text.
                view?.findViewById<TextView>(R.id.progress)?.text = "Er is geen foto gevonden%"
                view?.findViewById<TextView>(R.id.progress)?.visibility = View.VISIBLE
            }
        } else if (message.type == WidgetMessage.Type.UPLOAD_ERROR) {
            // This is null when the "error" parameter is missing or is not a String.
            val str = message.parameters["error"] as? String
            Toast.makeText(
                    activity,
                    str,
                    Toast.LENGTH_LONG
            ).show()
        }
    }

}

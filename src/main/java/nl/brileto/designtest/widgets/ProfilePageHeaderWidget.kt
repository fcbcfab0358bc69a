/*
 * Builds a profile header from JSON: a round image that either starts an upload through edit_link
 * or opens a gallery, a grayscale copy of it as background, optional left and right icon buttons,
 * a title and a subtitle. configureView keeps the image and progress views in fields so that
 * onMessage can update them later from upload progress, result and error messages. in_progress and
 * image hold that state across rebinding, so a new configureView shows what the last message left.
 */
package nl.brileto.designtest.widgets

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.elements.SquareImageView
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class ProfilePageHeaderWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent)
{

// Properties
/////////////

	var title = obj.getStringWithDefault("title", "");
	val subtitle = obj.getStringWithDefault("sub_title", "");
	val editable = obj.optBoolean("editable", false);
	val edit_link = obj.getStringWithDefault("edit_link", "")
	var image = obj.getStringWithDefault("image", "")
	val background = obj.getStringWithDefault("background", "???")
	/**
	 * The subtitle text color is the inverse of this, so both change together.
	 */
	val sub_title_color = obj.optColor("sub_title_color", AppColor("#424242"))

	/**
	 * A button exists only when its key holds a JSON object; null makes buttonSetup hide that
	 * slot.
	 */
	val leftButton = obj.optJSONObject("button_left")?.let { Button(it) }
	val rightButton = obj.optJSONObject("button_right")?.let { Button(it) }

	/**
	 * Set by configureView and read by onMessage; while still null, messages only update
	 * in_progress and image.
	 */
	var imageView : ImageHolder? = null
	var progress_bar : ProgressBar? = null

	/**
	 * Lets a later configureView show the progress bar in the state the last PROGRESS message set.
	 */
	var in_progress : Boolean = false;

// Implementation
///////////////////

	override fun viewResourceIdentifier(): Int {
		return R.layout.profile_page_header_widget;
	}

	override fun configureView(view: View)
	{
		val overlay = view.findViewById<RelativeLayout>(R.id.editOverlay)
		overlay.visibility = if ( this.editable ) View.VISIBLE else View.GONE

// Image loading

		var matrix = ColorMatrix()
		// Saturation 0 removes all color, so the background copy of the profile image is drawn in
		// grayscale.
		matrix.setSaturation(0f)

		var filter = ColorMatrixColorFilter(matrix)

		progress_bar = view.findViewById<ProgressBar>(R.id.progress_bar)
		imageView = view.findViewById<ImageHolder>(R.id.imageView)

		view.findViewById<ProgressBar>(R.id.progress_bar).setIsVisibleBool(in_progress)
		view.findViewById<ImageHolder>(R.id.imageView).setImage(this.image)
		view.findViewById<ImageHolder>(R.id.backgroundView).setImage(this.image)
		view.findViewById<ImageHolder>(R.id.backgroundView).setColorFilter(filter)

// Image Upload

		view.findViewById<MaskableFrameLayout>(R.id.imageMask).setOnClickListener(
				{
					// Editable headers build an upload link from edit_link, and an empty edit_link
					// shows an error instead; other headers open the current image in a gallery.
					if ( this.editable ) {
						if ( edit_link.length > 0 ) {
							val link = Link.applyString(edit_link, Link.Types.InternUploadLink)
							link.image_upload = PageFragment.ImageUploadSettings(link.full_url, "nothing to submit", "", "square", "")
							openLink(link!!)
						} else {
							this.openError("The edit link is wrong try again in the future")
						}
					}
					else {
						// this.image is read at click time, so after an ONUPLOAD message the
						// gallery shows the uploaded url.
						MediaServerUtil.openGallery(view.context, listOf(this.image))
					}
				}
		);


// Interactions Up and Down

		// Returns a Shaped Circle with a base Color
		fun ovalDrawable(color: Int) : ShapeDrawable {
			val drawable =  ShapeDrawable(OvalShape())
			val paint = drawable.paint
			paint.setColor(color)
			return drawable
		}

		fun buttonSetup(id: Int, button: Button?) {
			val imageView = view.findByIdAndType(id) as SquareImageView
			val backgroundColor = AppColor.backgroundColor(this)

			val stateListDrawable = StateListDrawable()
			// A StateListDrawable uses the first matching entry, so the pressed half-alpha circle
			// must come before the not-selected full-color circle, which matches almost every
			// other state.
			stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), ovalDrawable(backgroundColor.halfAlpha().toInt()))
			stateListDrawable.addState(intArrayOf(-android.R.attr.state_selected), ovalDrawable(backgroundColor.toInt()))

			if (button != null) {
				imageView.visibility = View.VISIBLE
				imageView.setImageDrawable(
						IconFactory.getDrawable(view.context, button.icon, 50, colorWithName(Node.Colors.BaseColor)))
				// Below API 16 the button gets no circle background but still gets its icon and
				// click handler.
				if (Build.VERSION.SDK_INT >= 16) {
					imageView.background = stateListDrawable
				}
				imageView.setOnClickListener( { this.openLink(button.link) })
			}
			else {
				// INVISIBLE rather than GONE keeps the missing button's space in the layout.
				imageView.visibility = View.INVISIBLE
			}
		}

		buttonSetup(R.id.leftButton, leftButton)
		buttonSetup(R.id.rightButton, rightButton)



		view.configureLabel(nl.eventinsight.app708.R.id.titleLabel, this.title, colorWithName(Node.Colors.BackgroundColor).toInt())

		view.findViewById<TextView>(R.id.subtitleLabel).setGradientBackgroundColor(sub_title_color)
		view.findViewById<TextView>(R.id.subtitleLabel).setTextColor(sub_title_color.inverseColor().toInt())

		// An empty subtitle removes the label entirely, although its colors were already set
		// above.
		if ( subtitle.length > 0 ) {
			view.findViewById<TextView>(R.id.subtitleLabel).setText(this.subtitle)
		} else {
			view.findViewById<TextView>(R.id.subtitleLabel).visibility = View.GONE
		}

	}

// Structure
////////////

	class Button(obj: JSONObject) {

		val name = obj.getStringWithDefault("name", "")
		val link = obj.optLink("link")
		/**
		 * A button without an icon key falls back to this icon name.
		 */
		val icon = obj.getStringWithDefault("icon", "md-block")

	}


	override fun onMessage(message: WidgetMessage)
	{
		if ( message.type == WidgetMessage.Type.PROGRESS ) {
			// A missing or non-Int value counts as 100, so a PROGRESS message without "progress"
			// hides the bar as if finished.
			val progress = (message.parameters["progress"] as? Int) ?: 100

			// Values under 100 show the bar and a short toast, e.g. 40 gives "UPLOADING 40%"; each
			// message makes a new toast.
			if ( progress >= 100 ) {
				this.in_progress = false
				this.progress_bar?.visibility = View.GONE
			}
			else {
				this.in_progress = true
				this.progress_bar?.visibility = View.VISIBLE
				Toast.makeText(this.activity, "UPLOADING ${progress}%", Toast.LENGTH_SHORT).show()
			}
		}
		else if ( message.type == WidgetMessage.Type.ONUPLOAD ) {
			(message.parameters["url"] as? String)?.let({
				// Also stored in image, so a later configureView and the gallery use the uploaded
				// url; a missing or non-String url does nothing.
				this.imageView?.setImage(it)
				image = it
				Toast.makeText(this.activity, R.string.app_upload_done, Toast.LENGTH_LONG).show()
			})
		}
		else if ( message.type == WidgetMessage.Type.UPLOAD_ERROR ) {
			(message.parameters["error"] as? String)?.let {
				// Shown only when "error" holds a String; otherwise the message is ignored.
				Toast.makeText(this.activity, it, Toast.LENGTH_LONG).show()
			}
		}
	}

}

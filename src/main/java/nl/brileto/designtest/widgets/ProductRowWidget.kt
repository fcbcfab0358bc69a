/*
 * Turns one JSON object into a tappable product row: every value is read once at construction with
 * a default, and configureView copies them into the product_row_widget layout. The optional link
 * ties three behaviors together, since the ripple background and trailing icon are set only when
 * it is defined and onSelect opens it only then.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ProductRowWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent)
{

// Properties
/////////////

	val title = obj.getStringWithDefault("title", "")
	val sub_title = obj.getStringWithDefault("sub_title", "")
	val highlight_title = obj.getStringWithDefault("highlight_title", "")
	/**
	 * Defaults to transparent, so a JSON object without highlight_color still yields a usable pill
	 * color.
	 */
	val highlight_color = obj.optColor("highlight_color", AppColor.transparent())
	/**
	 * Computed once at construction from highlight_color, so the pill text color follows the pill
	 * color and not the theme text color.
	 */
	val highlight_color_text = highlight_color.inverseColor()
	val more_info = obj.getStringWithDefault("more_info", "")
	/**
	 * Both image and icon fall back to the same icon name when their keys are absent.
	 */
	val image = obj.getStringWithDefault("image", "md-chevron-right")
	val icon = obj.getStringWithDefault("icon", "md-chevron-right")

	val link = obj.optLink("link")

// Implementation
/////////////////

	override fun viewResourceIdentifier() : Int
	{
		return R.layout.product_row_widget;
	}

	override fun configureView(view: View)
	{
		// Runs before the defined check, so it is called for undefined links too.
		this.preloadLink(link)
		// Without a defined link the row keeps the layout's own background, and product_icon is
		// left as the layout inflates it.
		if ( link.isDefined() ) {
			view.background = Ripple.getAdaptiveRippleDrawable(AppColor.transparent(), colorWithName(Colors.HighlightColor))
			view.findViewById<ImageHolder>(R.id.product_icon).setImage(icon, colorWithName(Colors.TextColor).toInt())
		}
		view.findViewById<ImageHolder>(R.id.product_image).setImage(image)

		view.findViewById<TextView>(R.id.product_title).setText(title)
		view.findViewById<TextView>(R.id.product_title).setTextColor(colorWithName(Colors.TextColor).toInt())

		view.findViewById<TextView>(R.id.product_subtitle).setText(sub_title)
		view.findViewById<TextView>(R.id.product_subtitle).setTextColor(colorWithName(Colors.TextColor).toInt())

		// isBlank treats whitespace-only titles as empty, so a title of " " hides the pill just
		// like the default "".
		if (!highlight_title.isBlank()) {
			view.findViewById<LinearLayout>(R.id.product_pill).setGradientBackgroundColor(highlight_color)
			view.findViewById<TextView>(R.id.product_highlight).setText(highlight_title)
			view.findViewById<TextView>(R.id.product_highlight).setTextColor(highlight_color_text.toInt())
		}
		else {
			view.findViewById<LinearLayout>(R.id.product_pill).visibility = View.GONE
		}

		view.findViewById<TextView>(R.id.product_moreinfo).setText(more_info)
		view.findViewById<TextView>(R.id.product_moreinfo).setTextColor(colorWithName(Colors.TextColor).toInt())
	}

	override fun onSelect(view: View)
	{
		if ( link.isDefined() ) {
			this.openLink(link);
		}
	}

	/**
	 * Always true, even with no link; onSelect then does nothing.
	 */
	override fun isSelectable() : Boolean
	{
		return true;
	}




}

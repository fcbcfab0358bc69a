/*
 * Shows one video as a selectable row: a thumbnail image, a title, a date and an icon inside a
 * colored circle, all read from the JSON when the widget is built. configureView starts preloading
 * the row's link before binding the views. onSelect then opens that same link after the base class
 * has handled the selection.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircle
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class YoutubeRowWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val title: String = obj.getStringWithDefault("title","???")!!
    val icon: String  = obj.getStringWithDefault("icon","")!!
    val image: String  = obj.getStringWithDefault("image","")!!
    val date: String  = obj.getStringWithDefault("attributed_date","")!!
    /**
     * The link is required here; if optLink returns null, the !! throws while the widget is being
     * constructed.
     */
    val link: Link = obj.optLink("link")!!
    val mask = obj.optBoolean("mask", true)

    /**
     * Returning true makes the row selectable, so onSelect can run for it.
     */
    override fun isSelectable() : Boolean {
        return true
    }

    override fun configureView(view: View) {

        preloadLink(link)
        // A fully transparent ARGB value lets the list background show behind the row.
        view.setBackgroundColor(0x00000000)

        (view.findViewById(R.id.imageView) as ImageHolder).setImage(image)

        (view.findViewById(R.id.textView) as TextView).text = title
        (view.findViewById(R.id.textView) as TextView).setTextColor(AppColor.textColor(this).toInt())

        (view.findViewById(R.id.dateLabel) as TextView).text = date
        (view.findViewById(R.id.dateLabel) as TextView).setTextColor(AppColor.textColor(this).toInt())

        ((view.findViewById(R.id.circleButton)) as RelativeLayout).setColoredCircle(AppColor.baseColor(this))
        (view.findViewById(R.id.circleButtonIcon) as ImageHolder).setIcon(this.icon,24,AppColor.backgroundColor(this).toInt())

    }

    override fun onSelect(view:View){
        // The base class handles the selection first, and only then is the link opened.
        super.onSelect(view)
        openLink(link)
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.youtube_row_widget
    }
}

/*
 * Renders one wall post as a card with a title, date, HTML body, image, a read-more label and a
 * like and reaction counter. All fields are read from the JSON when the widget is built.
 * likes_active, likes_link and more_link are required: getBoolean throws when the key is absent,
 * and both link results are force-unwrapped. configureView paints colors and text, and the nested
 * setThumb draws the like button and counter for a given state. Tapping the thumb flips
 * current_like_active, redraws at once and sends a GET to likes_link; the image, title, more label
 * and counter each open more_link.
 */
package nl.brileto.designtest.widgets

import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircle
import nl.brileto.designtest.extensions.setHtml
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class WallItemWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val text: String = obj.getStringWithDefault("text","")!!
    val readmore: String = obj.getStringWithDefault("readmore","Lees meer...")!!
    val title: String = obj.getStringWithDefault("title","")!!
    val date: String = obj.getStringWithDefault("date","")!!

    val likes_text_one: String = obj.getStringWithDefault("likes_text_one","")!!
    val likes_text_pl: String = obj.getStringWithDefault("likes_text","")!!

    /**
     * A missing count falls back to 0, so the counter still renders.
     */
    val likes_number: Int = obj.optInt("likes_number", 0)
    val reactions: Int = obj.optInt("reactions", 0)

    /**
     * This is the server's like state for this post, and setThumb measures local changes against
     * it.
     */
    val likes_active : Boolean = obj.getBoolean("likes_active")

    val image: String = obj.getStringWithDefault("image","")!!

    val likes_link : Link = obj.optLink("likes_link")!!
    val more_link : Link = obj.optLink("more_link")!!

    /**
     * Holds the like state as toggled in this view. It starts at the server's value and flips on
     * every thumb tap.
     */
    var current_like_active : Boolean = likes_active

    override fun configureView(view: View) {
        (view.findViewById(R.id.time_icon) as ImageHolder).setIcon("md_access_time",24,AppColor.contrastColor(this).toInt())

        // Redraws the thumb and counter for isActive. The circle is highlighted when the post is
        // liked and light grey when it is not.
        fun setThumb(isActive:Boolean){
            val textColor = AppColor.white()
            val circleColor = if (isActive){
                AppColor.highlightColor(this)
            }
            else{
                AppColor.lightgrey()
            }
            (view.findViewById(R.id.thumb_up) as ImageHolder).setIcon("md-thumb-up",24,textColor.toInt())
            ((view.findViewById(R.id.thumb_circle)) as ImageView).setColoredCircle(circleColor )
            // The server count already includes the server's own like state, so only a difference
            // between that state and isActive changes the number. For example, with likes_number 5
            // and likes_active true, unliking gives 4; with likes_active false, liking gives 6.
            var currentLikes = likes_number

            // Correct the server's like count for a like toggled locally
            if (likes_active && isActive){

            }
            else if (likes_active && isActive === false){
                currentLikes -= 1
            }
            else if (likes_active == false && isActive){
                currentLikes += 1
            }


            // Both icons are rendered as grey 20-size bitmaps. activity must be set by the time
            // configureView runs, or the !! throws.
            val thumbUpIconBitmap = IconFactory.getBitmap(activity!!,"md-thumb-up",20, AppColor("#888888"))
            val thumbUpDrawable : ImageSpan = ImageSpan(activity!!, thumbUpIconBitmap!!)
            val commentIconBitmap = IconFactory.getBitmap(activity!!,"md-comment",20, AppColor("#888888"))
            val commentDrawable : ImageSpan = ImageSpan(activity!!, commentIconBitmap!!)

            // {1} and {2} are placeholder tokens that the spans below cover with icons. With 4
            // likes and 2 reactions the text is "{1} 4 {2} 2".
            val text = "{1} $currentLikes {2} ${reactions}"
            val sb = SpannableString(text)
            // Each span covers exactly the three characters of its token, so the icon replaces the
            // token and the number beside it stays visible.
            sb.setSpan(thumbUpDrawable, text.indexOf("{1}"),  text.indexOf("{1}") + "{1}".length, 0)
            sb.setSpan(commentDrawable, text.indexOf("{2}"),  text.indexOf("{2}") + "{2}".length, 0)

            (view.findViewById(R.id.likes) as TextView).setTextColor(AppColor("#888888").toInt())

            (view.findViewById(R.id.likes) as TextView).text = sb
        }
        // The first draw uses the server state, which matches current_like_active at this point.
        setThumb(likes_active)


        view.findViewById<View>(R.id.seperator).setBackgroundColor(AppColor.separatorColor(this).toInt())


        // The same background color is applied to the root view, the card and the text area, so no
        // layout default shows through.
        view.setBackgroundColor(AppColor.backgroundColor(this).toInt())
        (view.findViewById<CardView>(R.id.cardView)).setCardBackgroundColor(AppColor.backgroundColor(this).toInt())

        (view.findViewById(R.id.text_background) as LinearLayout).setBackgroundColor(AppColor.backgroundColor(this).toInt())


        (view.findViewById(R.id.imageView) as ImageHolder).setImage(image)

        (view.findViewById(R.id.imageView) as ImageHolder).setOnClickListener {
            // The image, title, more label and counter all lead to the same more_link.
            openLink(more_link)
        }


        (view.findViewById(R.id.time_ago) as TextView).text = date
        (view.findViewById(R.id.time_ago) as TextView).setTextColor(AppColor.white().toInt())

        (view.findViewById(R.id.textHolder) as TextView).setHtml(text, this)
        (view.findViewById(R.id.textHolder) as TextView).setTextColor(AppColor.textColor(this).toInt())

        (view.findViewById(R.id.thumb_up_button) as RelativeLayout).setOnClickListener {
            // The state flips and redraws before the request is sent, so the counter changes
            // without waiting for the server.
            current_like_active = !current_like_active;
            setThumb(current_like_active)
            var defaultConnection = RestClient.defaultConnection
            // The like is sent as a GET to likes_link with empty form data. The response body is
            // not read here.
            defaultConnection.get(likes_link, FormData(), additionalToken = false, callback = object : RestClient.ResponseCallback{
                override fun fail(error: Exception) {
                    // A failed request is logged, and the flipped state stays on screen.
                    AlmaLog.e(error)
                }

                override fun success(response: JSONObject) {
                }

            })

        }

        (view.findViewById(R.id.titleLabel) as TextView).text = this.title
        (view.findViewById(R.id.titleLabel) as TextView).setOnClickListener {
            openLink(more_link)
        }
        (view.findViewById(R.id.titleLabel) as TextView).setTextColor(AppColor.white().toInt())

        (view.findViewById(R.id.moreLabel) as TextView).setTextColor(AppColor.grey().toInt())
        (view.findViewById(R.id.moreLabel) as TextView).setOnClickListener {
            openLink(more_link)
        }
        (view.findViewById(R.id.moreLabel) as TextView).text = this.readmore
        (view.findViewById(R.id.likes) as TextView).setOnClickListener {
            openLink(more_link)
        }
    }

    override fun viewResourceIdentifier(): Int {
        return(R.layout.wall_item_widget)
    }

}

/*
 * Shows a deck of person cards built from the widget's JSON. The user swipes or taps to like or
 * dislike, and swiping the last card fetches a further batch. configureView styles and hides the
 * controls, then reuses or creates one SwipeDeckAdapter kept in adapter_backref. It starts a batch
 * load when the JSON held no persons. The adapter appends fetched persons and supplies their ids
 * as the excluded list for the next request. In rating mode the star bar replaces the circle
 * buttons, left swipes are undone, and each like request carries the star value. emptyList and
 * makeButtonsVisible switch between the message state and the card state.
 */
package nl.brileto.designtest.widgets

import android.app.Activity
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.daprlabs.aaron.swipedeck.SwipeDeck

import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.RatingView
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircleButton
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class DatingWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    /**
     * Keeps the adapter across configureView calls, so cards added by earlier batches survive a
     * rebind of the view.
     */
    var adapter_backref: DatingWidget.SwipeDeckAdapter? = null
    val like_icon = obj.getStringWithDefault("like_image", "fa-heart")
    val dislike_image = obj.getStringWithDefault("dislike_image", "fa-ban")
    val batch_link : Link = obj.optLink("batch_link")
    val mask = obj.optBoolean("mask", true)
    /**
     * Initial cards from the JSON; when this is empty, configureView requests a batch straight
     * away.
     */
    val persons: List<PersonObject> = obj.getJSONObjectArray("persons").map { PersonObject(it) }
    /**
     * Index of the card after the one just swiped, e.g. swiping card 2 sets it to 3.
     */
    var currentPosition = 0
    /**
     * The value "rating" switches on rating mode; any other value gives the like and dislike
     * buttons.
     */
    val type = obj.getStringWithDefault("type", "normal")
    override fun configureView(view: View) {
        val background = ContextCompat.getDrawable(activity!!, R.drawable.simple_circle)!!
        background.setColorFilter(colorWithName(Node.Colors.BaseColor).toInt(), PorterDuff.Mode.DST_ATOP)
        view.findViewById<ImageHolder>(R.id.accept_icon).setIcon(like_icon, 40, AppColor.contrastColor(this).toInt())
        view.findViewById<RelativeLayout>(R.id.accept_circle).setColoredCircleButton(AppColor.platinum(),AppColor.baseColor(this))
        view.findViewById<ImageHolder>(R.id.deny_icon).setIcon(dislike_image, 40, AppColor.contrastColor(this).toInt())
        view.findViewById<RelativeLayout>(R.id.deny_circle).setColoredCircleButton(AppColor.platinum(),AppColor.baseColor(this))
        // The star bar starts at 1.5 before the user picks a rating.
        view.findViewById<RatingView>(R.id.ratingBar2).setValue(1.5f)
        view.findViewById<RatingView>(R.id.ratingBar2).updateColors(AppColor.baseColor(this))
        // The circle buttons swipe the top card as a gesture would, so their clicks reach the deck
        // callbacks set below.
        view.findViewById<RelativeLayout>(R.id.deny_circle).setOnClickListener {
            view.findViewById<SwipeDeck>(R.id.swipe_deck).swipeTopCardLeft(300)
        }
        view.findViewById<RelativeLayout>(R.id.accept_circle).setOnClickListener {
            view.findViewById<SwipeDeck>(R.id.swipe_deck).swipeTopCardRight(300)
        }
        // Picking a rating swipes the card right, so in rating mode every rating turns into a like
        // request that carries star_value.
        view.findViewById<RatingView>(R.id.ratingBar2).setCallback( object: AlmanCallback<Float> {
            override fun onAction(t: Float) {
                view.findViewById<SwipeDeck>(R.id.swipe_deck).swipeTopCardRight(300);
            }
        })
        // All controls start hidden; makeButtonsVisible shows the set that fits the mode.
        view.findViewById<RelativeLayout>(R.id.deny_circle).visibility = View.GONE
        view.findViewById<RelativeLayout>(R.id.accept_circle).visibility = View.GONE
        view.findViewById<RelativeLayout>(R.id.ratingBar2_holder).visibility = View.GONE
        // Only the first call builds an adapter, and it is built from the JSON persons.
        val adapter = adapter_backref ?: DatingWidget.SwipeDeckAdapter(persons, activity!!, this).also { adapter_backref = it }
        // An empty deck would show nothing, so a batch is fetched; getNewDates first shows the
        // loading text.
        if (persons.isEmpty()) {
            getNewDates(adapter, view)
        }
        view.findViewById<SwipeDeck>(R.id.swipe_deck).adapter = adapter
        makeButtonsVisible();
        view.findViewById<SwipeDeck>(R.id.swipe_deck).setCallback(object: SwipeDeck.SwipeDeckCallback {
            override fun cardSwipedLeft(stableId: Long) {
                if (type=="rating") {
                    // In rating mode a card is only dismissed by rating it
                    view.findViewById<SwipeDeck>(R.id.swipe_deck).unSwipeCard()
                }
                else {
                    // getItemId returns the position, so the stable id is the card's index in the
                    // adapter's list.
                    val position = stableId.toInt()
                    handleSwipeLink(adapter.getItem(position).dislike_link, view)
                    currentPosition = position + 1
                    // Swiping the last card, e.g. position 4 with a count of 5, requests the next
                    // batch.
                    if (position >= adapter.count - 1) {
                        getNewDates(adapter, view)
                    }
                }
            }

            override fun cardSwipedRight(stableId: Long) {
                val position = stableId.toInt()
                handleSwipeLink(adapter.getItem(position).like_link, view)
                currentPosition = position + 1
                if (position >= adapter.count - 1) {
                    getNewDates(adapter, view)
                }
            }
        })
    }
    /**
     * Switches to card state by hiding the message and the reload button. It shows the star bar in
     * rating mode, or the two circles otherwise, and does nothing while the widget has no view.
     */
    private fun makeButtonsVisible() {
        val view = this.view
        if (view!=null) {
            val text_view = view.findViewById<TextView>(R.id.text_view)
            text_view.visibility = View.GONE
            val load_more = view.findViewById<Button>(R.id.load_more_button)
            load_more.visibility = View.GONE
            if (type=="rating") {
                view.findViewById<RelativeLayout>(R.id.ratingBar2_holder).visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the circles' layout space while the star bar is
                // shown.
                view.findViewById<RelativeLayout>(R.id.deny_circle).visibility = View.INVISIBLE
                view.findViewById<RelativeLayout>(R.id.accept_circle).visibility = View.INVISIBLE
            } else {
                view.findViewById<RelativeLayout>(R.id.ratingBar2_holder).visibility = View.GONE
                view.findViewById<RelativeLayout>(R.id.deny_circle).visibility = View.VISIBLE
                view.findViewById<RelativeLayout>(R.id.accept_circle).visibility = View.VISIBLE
            }
        }
    }
    /**
     * Shows text in place of the cards with all controls hidden. With reload true, a refresh
     * button fetches a new batch through the same adapter and view.
     */
    private fun emptyList(text: String, reload: Boolean, adapter: SwipeDeckAdapter, view: View) {
        val text_view = view.findViewById<TextView>(R.id.text_view)
        view.findViewById<RelativeLayout>(R.id.deny_circle).visibility = View.INVISIBLE
        view.findViewById<RelativeLayout>(R.id.accept_circle).visibility = View.INVISIBLE
        view.findViewById<RelativeLayout>(R.id.ratingBar2_holder).visibility = View.GONE
        text_view.visibility = View.VISIBLE
        text_view.text = text
        val load_more = view.findViewById<Button>(R.id.load_more_button)
        if (reload) {
            load_more.text = view.context.getString(R.string.refresh)
            load_more.visibility = View.VISIBLE
            load_more.setOnClickListener {
                getNewDates(adapter, view)
            }
        } else {
            load_more.visibility = View.GONE
        }
    }


    /**
     * Requests the swiped card's like or dislike link through the default connection without
     * cache. In rating mode it adds the current star value; DatingWidgetHandleSwipeLinkClosure
     * handles the response.
     */
    private fun handleSwipeLink(link: Link, view: View) {
        val data = FormData()
        if (type=="rating") {
            data.put("star_value", view.findViewById<RatingView>(R.id.ratingBar2).getValue().toString())
        }
        RestClient.getDefaultConnection().get(link, data, useCache = false, action = DatingWidgetHandleSwipeLinkClosure(this))
    }

    private fun getNewDates(adapter: SwipeDeckAdapter, view: View) {
        // Ids of every person already in the adapter, joined with commas, e.g. "3,8,12", sent as
        // the excluded parameter.
        val excluded = adapter.getExcluded().joinToString(",")
        val app_loading = view.context.getString(R.string.app_loading)
        // The loading message has no reload button, so no second request starts from it while this
        // one is pending.
        emptyList(app_loading, false, adapter, view)
        val data = FormData()
        data.put("excluded", excluded)
        RestClient.getDefaultConnection().get(batch_link, data, useCache = false, action = object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                val persons = response.getJSONObjectArray("persons")
                // For an empty batch, the widget JSON's error_message is shown, or the default
                // not-found text, with a refresh button.
                if (persons.isEmpty()) {
                    val app_dating_not_found = view.context.getString(R.string.app_dating_not_found)
                    val message = obj.getStringWithDefault("error_message", app_dating_not_found)
                    emptyList(message, true, adapter, view)
                } else {
                    // Each addItem notifies the deck; the card binds that follow call
                    // makeButtonsVisible, which replaces the loading message.
                    persons.map { PersonObject(it) }.forEach { adapter.addItem(it) }
                }
            }

            // On a failed request, an error message is shown with a refresh button so the user can
            // retry.
            override fun fail(error: Exception) {
                val app_error_data_not_loaded= view.context.getString(R.string.app_error_data_not_loaded)
                emptyList(app_error_data_not_loaded, true, adapter, view)
            }
        })
    }

    /**
     * Only width and height are used; they resize the constraint layout of the current view, if
     * there is one.
     */
    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        this.view?.findViewById<ConstraintLayout>(R.id.constraintLayout)?.layoutParamsSetSize(width, height)
    }

    override fun viewResourceIdentifier(): Int { return R.layout.dating_widget }

    /**
     * Feeds PersonObject cards to the SwipeDeck. It appends persons from later batches and lists
     * the ids already shown.
     */
    class SwipeDeckAdapter(data: List<DatingWidget.PersonObject>, private val activity: Activity, val datingWidget: DatingWidget): BaseAdapter() {
        /**
         * Each addItem replaces this list rather than mutating it, so the list passed in stays as
         * it was.
         */
        private var data: List<DatingWidget.PersonObject> = data
        fun getExcluded() = data.map { it.id }
        fun addItem(p: DatingWidget.PersonObject) {
            this.data += p
            this.notifyDataSetChanged()
        }

        override fun getCount(): Int = data.count()

        override fun getItem(position: Int): DatingWidget.PersonObject = data[position]

        /**
         * Positions double as stable ids; the swipe callbacks turn them back into indexes.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Each card bind switches the widget back to card state, which is how a fetched batch
            // hides the loading message.
            datingWidget.makeButtonsVisible()
            // Recycled card views are rebound instead of inflated again.
            val view = convertView ?: activity.layoutInflater.inflate(R.layout.dating_widget_item, parent, false)

            val personObject = data[position]

            view.findViewById<TextView>(R.id.card_name).text = personObject.name
            view.findViewById<TextView>(R.id.card_name_year).text = personObject.year
            view.findViewById<ImageHolder>(R.id.card_image).setImage(personObject.image)


            // Tapping a card opens its image alone in the gallery, starting at index 0.
            view.setOnClickListener {
                val image = getItem(position).image
                MediaServerUtil.openGallery(activity, listOf(image), 0)
                
            }

            return view
        }
    }

    /**
     * Missing fields fall back to defaults: id 0, an empty image, name "???" and year "-".
     */
    class PersonObject(btnObj: JSONObject) {
        val id: Int = btnObj.optInt("player_id", 0)
        val image: String = btnObj.getStringWithDefault("image", "")
        var name: String = btnObj.getStringWithDefault("name", "???")
        val year: String = btnObj.getStringWithDefault("year", "-")
        val like_link: Link = btnObj.optLink("like_link")
        val dislike_link: Link = btnObj.optLink("dislike_link")
    }
}

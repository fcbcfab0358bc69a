/*
 * Builds and manages the Android view for one server-described widget from its JSON object. run
 * drives three steps in order: runInflate inflates the layout tagged "mainview", wraps it in a
 * swipe layout when "action_menu" items exist, and appends a "separator" placeholder. runAlways
 * then reloads and queues preload links, and runBack configures the tagged views, adds listeners,
 * fills the slider, styles the separator and stores the finished view. Navigation, preloading and
 * broadcasts go through the delegate, and incoming SLIDEOPENS messages close this widget's open
 * slider so another can stay open.
 */
package nl.brileto.designtest.structure

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.MarginLayoutParamsCompat

import com.daimajia.swipe.SimpleSwipeListener
import com.daimajia.swipe.SwipeLayout
import com.shehabic.droppy.DroppyMenuItem
import com.shehabic.droppy.DroppyMenuPopup

import java.util.UUID

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiNavigationWidget
import nl.brileto.designtest.elements.CustomSwipeLayout
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getOptionalBoolean
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.WidgetDelegate
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.Dialogmaker
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.jetbrains.anko.backgroundColor
import org.json.JSONException
import org.json.JSONObject

/**
 * @purpose Version of the Node for widgets
 *
 * The widget-type key of the JSON object tells which widget is described.
 *
 * @param[json_object] JSON Object given by the server to describe the widget
 * @param[parent] Possible parent Node.
 *
 */

abstract class Widget(json_object: JSONObject, parent: Node?) : Node(json_object, parent) {
    /**
     * Receives navigation, broadcast, clear and preload requests; openLinkAction and preloadLink
     * dereference it with !!, so it must be set before those are called.
     */
    internal var delegate: WidgetDelegate? = null
    /**
     * Identity used by equals; the init block replaces the 0 with the hash of "hash", else "id",
     * else the whole JSON text.
     */
    open var contentHash: Int = 0
    internal var json_object: JSONObject
    /**
     * Matches when every whitespace-separated word of str occurs case-insensitively in
     * searchString; e.g. searchString "Red Apple" matches "apple red" but not "apple pear". A
     * blank query, a blank searchString or "*" matches everything.
     */
    open fun searchMatch(str: String): Boolean {
        if (searchString.isBlank() || str.isBlank() || searchString == "*") {
            return true
        }
        return str.split(Regex("\\s+")).none { !searchString.contains(it, true) }
    }

    /**
     * Random per instance, so unlike contentHash it differs between two parses of the same JSON.
     */
    val uuid: UUID = UUID.randomUUID()
    internal var widgetType: String
    open val submitName: String
        get() = "unknown"
    fun clearWidgetsWithName(name: String) {
        delegate?.clearWidgetsWithName(name)
    }

    /**
     * Defaults to empty, which makes searchMatch accept any query.
     */
    open val searchString = json_object.getStringWithDefault("search_string", "")
    override fun formData(): FormData {
        return FormData()
    }

    /**
     * Tri-state from the optional "separator" key: null when absent, which lets createSeparator
     * fall back to separator_default and customSeparator.
     */
    private val separator: Boolean?

    internal var hidden = false
    open fun onPreloading(): List<Link> {
        return listOf()
    }

    init {
        this.json_object = json_object
        widgetType = json_object.getStringWithDefault("widget-type", "unknown_widget")
        // E.g. {"id":"42"} without "hash" gives "42".hashCode(); "hash" wins when both keys exist.
        contentHash = if (json_object.has("hash")) {
            json_object.getString("hash").hashCode()
        } else if (json_object.has("id")) {
            json_object.getString("id").hashCode()
        } else {
            // Without either key, any change anywhere in the JSON yields a different hash and so
            // an unequal widget.
            AlmaLog.e(Exception("NO hash in $this $widgetType"))
            json_object.toString().hashCode()
        }
        separator = json_object.getOptionalBoolean("separator")
    }

    override fun equals(other: Any?): Boolean {
        // Only contentHash is compared, so widgets of different classes with the same "hash" value
        // count as equal.
        return other is Widget && other.contentHash == contentHash
    }

    override fun toString(): String {
        return "${super.toString()} $widgetType"
    }

    /**
     * Time of the last handled click, used by setInteractions for its 500 ms debounce.
     */
    internal var last_click: Long = 0
    /**
     * Applied only when "separator" is absent and separator_default() is false.
     */
    var customSeparator: SeparatorSettings? = null
    /**
     * Set by runBack; dialogs in onLongClick and toasts in openError use it.
     */
    var activity: Activity? = null

    /**
     * @purpose Check if the user can trigger the select function on the widget
     *
     * @return False = No, True = Yes
     */
    open fun isSelectable(): Boolean {
        // With the default false, setInteractions attaches no click listener and onSelect is never
        // triggered by taps.
        return false
    }


    /**
     * @purpose Set the recycler Container view size (used for some widgets)
     *
     * @param width
     * @param height
     * @param before Widgets above this widget
     * @param after Widgets below this widget
     *
     */
    open fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {}

    open fun onDestroy() {
    }

    /**
     * @purpose Layout resource that is inflated as the view of this widget
     *
     * @return Layout resource id
     *
     */
    internal abstract fun viewResourceIdentifier(): Int

    /**
     * @purpose Trigger when the user performs a long click
     *
     */
    internal fun onLongClick(): Boolean {
        // Each "long_click" entry becomes a dialog item with title default "Unknown" and empty
        // icon default; a JSONException is only printed, and true is returned in every case so the
        // long press counts as consumed.
        try {
            val activity = activity
            val arr = json_object.getJSONObjectArray("long_click").map {
                Dialogmaker.DialogItems(it.getStringWithDefault("title", "Unknown"), it.optLink("link"), it.getStringWithDefault("icon", ""))
            }
            if (activity != null) {
                Dialogmaker(this, arr, activity = activity).show()
            } else {
                AlmaLog.e(Exception("No activity found in On long click"))
            }
        } catch (e: JSONException) {

            e.printStackTrace()
        }
        return true
    }

    /**
     * @purpose Configure the inflated main view of the widget
     *
     */
    abstract fun configureView(view: View)

    /**
     * @purpose The user can select the widget in the view
     *
     * @param view
     *
     */
    open fun onSelect(view: View) {
    }

    /**
     * Paddings are in dp and converted to pixels in createSeparator; full() draws edge to edge,
     * padding() leaves 16 dp on each side.
     */
    data class SeparatorSettings(val leftPadding: Float, val rightPadding: Float) {
        companion object {
            fun full(): SeparatorSettings {
                return SeparatorSettings(0.toFloat(), 0.toFloat())
            }

            fun padding(): SeparatorSettings {
                return SeparatorSettings(16.toFloat(), 16.toFloat())
            }
        }
    }

    /**
     * Clicks are debounced against last_click, which moves only on handled clicks: taps at 1000,
     * 1300 and 1600 ms run onSelect at 1000, ignore 1300, and run again at 1600 because 600 > 500.
     */
    private fun setInteractions(target: View) {
        if (isSelectable()) {
            target.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (System.currentTimeMillis() - last_click > 500) {
                        onSelect(target)
                        last_click = System.currentTimeMillis()
                    } else {
                        AlmaLog.d("Ignore click")
                    }
                }
            })
        }
        // A view holds one long-click listener, so on a swipe widget this replaces the
        // slider-opening listener set in createSwipableSpace whenever a non-empty "long_click"
        // array exists.
        if (json_object.has("long_click") && !json_object.isNull("long_click") && json_object.getJSONArray("long_click").length() > 0) {
            target.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    this@Widget.onLongClick()
                    return true
                }
            })
        }
    }

    /**
     * @purpose Returns a amount to show as badge.
     *
     * @return Int (>0 to show/ 0 to not show)
     *
     */
    open fun badgeCount(): Int {
        return 0
    }

    open fun updateValue(label: String, data: String) {
        // Subclasses that accept values override this; the base version only reports the call.
        AlmaLog.client_error(Exception("This widget has no setValue support $label -> $data"))
    }

    open fun onAttach(view: View) {
    }

    open fun onDetach(view: View) {
    }

    /**
     * When true, a full-width separator shows unless the JSON sets "separator" to false.
     */
    open fun separator_default(): Boolean {
        return false
    }

    /**
     * Assigned only at the end of a successful runBack, so view stays null before that and after a
     * failed build.
     */
    private var view_storage: View? = null

    val view: View?
        get() = view_storage

    fun openError(error: String) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
    }

    fun openLinkAction(link: Link) {
        delegate!!.widgetRequestsNavigationToLink(this, link, true)
    }

    /**
     * Without an anchor or link the request goes straight to the delegate; a null link logs the
     * no-delegate message even when a delegate is set. With both, cached content of an InternPopup
     * link is tried as a dropdown, and every other case recurses without an anchor into the
     * delegate branch.
     */
    fun openLink(link: Link?, anchor: View? = null) {
        if (anchor == null || link == null) {
            try {
                if (delegate != null && link != null) {
                    delegate!!.widgetRequestsNavigationToLink(this, link)
                } else {
                    AlmaLog.e(Exception("No delegate is set for this widget $this"))
                }
            } catch (e: Exception) {
                AlmaLog.e(e)
            }
        } else {
            val content = Async.getContent(link)

            if (link.equalsType(Link.Types.InternPopup) && content != null) {
                if (!this.createAnchoredNavigationPopup(anchor, JSONObject(content.jsonObject))) {
                    this.openLink(link)
                }
            } else {
                this.openLink(link)
            }
        }
    }

    /**
     * @purpose Shows a dropdown at the anchor with the navigation widgets of the content,
     * if all widgets of the content are navigation widgets
     * @param anchor
     * @return Success
     */
    private fun createAnchoredNavigationPopup(anchor: View, content: JSONObject): Boolean {
        // Can run on a content
        val widgets = if (content.has("page")) {
            content.getJSONObject("page").getJSONObjectArray("groups").map {
                it.getJSONObjectArray("widgets")
            }.flatten()
        } else {
            content.getJSONObject("widget_holder").getJSONObject("page").getJSONObjectArray("groups").map {
                it.getJSONObjectArray("widgets")
            }.flatten()
        }
        // all() is true for an empty list, so content without widgets opens an empty popup and
        // reports success.
        val allNavigation = widgets.all { it.getString("widget-type") == "classi_navigation_widget" }
        if (allNavigation) {
            val navwidget = widgets.map { DataStructureClassiNavigationWidget(it) }
            val droppy = DroppyMenuPopup.Builder(anchor.context, anchor)
            navwidget.forEach {
                val item = DroppyMenuItem(it.title)
                // Missing icons fall back to "cl_help", drawn at size 20 in black.
                item.setIcon(IconFactory.getDrawable(anchor.context, it.icon?.icon
                        ?: "cl_help", 20, AppColor.black()))
                droppy.addMenuItem(item)
            }
            // Items were added in navwidget order, so the click index maps straight back;
            // getOrNull ignores indexes outside the list.
            droppy.setOnClick { _: View?, i: Int ->
                navwidget.getOrNull(i)?.let {
                    this.openLink(it.link)
                }
            }
            droppy.build().show()
            return true
        }
        return false
    }

    fun broadcast(message: WidgetMessage) {
        try {
            // Stamping the sender lets receivers, such as onMessageCall, tell which widget sent
            // the message.
            message.source_widget = this
            delegate?.broadcastMessage(message)
        } catch (e: Exception) {
            AlmaLog.e(e)
        }
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }

    open fun onReload() {

    }


    open fun onMessage(message: WidgetMessage) {

    }

    fun onMessageCall(message: WidgetMessage) {
        // SLIDEOPENS never reaches onMessage; its identifier is the hash of the swipe layout that
        // opened, so every other widget closes its open slider and only one remains open.
        if (message.type == WidgetMessage.Type.SLIDEOPENS) {
            val view = view?.findViewWithTag<View>("swipe")
            if (view is SwipeLayout) {
                if (view.hashCode().toString() != message.identifier) {
                    if (view.openStatus == SwipeLayout.Status.Open) {
                        view.close()
                    }
                }
            }
        } else {
            try {
                // Subclass handlers run inside a catch, so a failing onMessage is logged instead
                // of breaking the broadcast loop.
                onMessage(message)
            } catch (e: Exception) {
                AlmaLog.e(e)
            }
        }

    }

    var show_animation: Boolean = false
    var scroll_name: String = ""
    var groupIdentifier: String = ""

    class SlideMenuItem(obj: JSONObject, widget: Widget) {
        val title = obj.getStringWithDefault("title", "")
        /**
         * Default text uses the inverse of the base colour so it contrasts with the default
         * background.
         */
        val text_color = obj.optColor("text_color", AppColor.baseColor(widget).inverseColor())
        val background_color = obj.optColor("background_color", AppColor.baseColor(widget))
        val link = obj.optLink("link")
    }

    /**
     * Items of every "action_menu" entry are flattened into one list at construction; a non-empty
     * list turns on the swipe wrapper in createSwipableSpace.
     */
    val swipeLayoutItems: List<SlideMenuItem> = if (json_object.has("action_menu")) {
        json_object.getJSONObjectArray("action_menu").map { top ->
            top.getJSONObjectArray("items").map {
                SlideMenuItem(it, this)
            }
        }.flatten()
    } else {
        emptyList()
    }

    fun applySlider(activity: Activity, swipeLayout: CustomSwipeLayout): View {
        // Clearing first keeps repeated runBack calls from stacking duplicate buttons.
        swipeLayout.findViewById<LinearLayout>(R.id.bottom_wrapper).removeAllViews()
        val views = swipeLayoutItems.reversed().map {
            val button = RelativeLayout(activity)
            button.setRipple(it.background_color, AppColor.baseColor(this).inverseColor())
            // Each button gets weight 1/size, e.g. four items get 0.25 each, so they share the
            // revealed width equally.
            button.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f / swipeLayoutItems.size)
            button.setOnClickListener { _ ->
                this.openLink(it.link)
            }
            val textView = TextView(activity)
            textView.text = it.title
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.maxLines = 2
            textView.setTextColor(it.text_color.toInt())
            val layoutparams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT)
            textView.layoutParams = layoutparams
            button.addView(textView)
            button
        }
        views.forEach {
            swipeLayout.findViewById<LinearLayout>(R.id.bottom_wrapper).addView(it)
        }
        // Broadcasting on both start and full open closes other sliders as soon as a drag begins.
        swipeLayout.setSwipeListener(object : SimpleSwipeListener() {
            override fun onOpen(sl: SwipeLayout) {
                broadcast(WidgetMessage(WidgetMessage.Type.SLIDEOPENS, swipeLayout.hashCode().toString()))
            }

            override fun onStartOpen(sl: SwipeLayout) {
                broadcast(WidgetMessage(WidgetMessage.Type.SLIDEOPENS, swipeLayout.hashCode().toString()))
            }
        })
        return swipeLayout
    }

    fun run(activity: Activity): View {

        // runBack finds its views by the tags runInflate sets, so inflation must come first.
        val basevew = runInflate(activity)
        runAlways(activity)
        return runBack(activity, basevew)
    }

    @SuppressLint("SetTextI18n")
    fun runInflate(activity: Activity, viewGroup: ViewGroup? = null): View {
        val view = try {
            // A failed inflation is logged with type, JSON and class and replaced by a text view,
            // so one bad layout does not break the list.
            LayoutInflater.from(activity).inflate(viewResourceIdentifier(), viewGroup, false)
        } catch (e: InflateException) {
            AlmaLog.d("Widget type: $widgetType")
            AlmaLog.d("JSON: $json_object")
            AlmaLog.d("JAVA CLASS: $javaClass")
            AlmaLog.e(e)
            val textView = TextView(activity)
            textView.text = "Failed to load view $widgetType"
            textView
        }
        // An empty listener still makes the view clickable, so taps are consumed here when the
        // widget is not selectable.
        view.setOnClickListener {
        }
        view.tag = "mainview"
        val main = createSwipableSpace(activity, view)

        // The vertical wrapper holds the content plus a placeholder tagged "separator" that
        // createSeparator later sizes or hides.
        return LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(main)
            addView(View(activity).apply {
                tag = "separator"
            })
        }
    }

    private fun createSwipableSpace(activity: Activity, view: View): View {
        var result = view
        // Only widgets with action-menu items get a swipe layout; others return the view
        // unchanged.
        if (swipeLayoutItems.isNotEmpty()) {
            val swipeLayout = activity.inflate(R.layout.slide_button_holder) as CustomSwipeLayout
            swipeLayout.tag = "swipe"
            result = swipeLayout
            result.findByIdAndType<FrameLayout>(R.id.current_holder).addView(view)
            swipeLayout.showMode = SwipeLayout.ShowMode.LayDown
            // Dragging from the left edge reveals bottom_wrapper, which applySlider fills with
            // buttons.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById<LinearLayout>(R.id.bottom_wrapper))

            view.setOnLongClickListener { _ ->
                // Animate swipewidget
                if (swipeLayout.openStatus != SwipeLayout.Status.Open) {
                    swipeLayout.isLongClickable = true
                    swipeLayout.open()
                    return@setOnLongClickListener true
                }
                false
            }
        }
        return result
    }

    fun preloadLink(l: Link) {
        delegate!!.preloadNewLink(l)
    }

    fun runAlways(context: Context) {
        // onReload runs before onPreloading, so a subclass can refresh its data before choosing
        // which links to queue.
        onReload()
        onPreloading().forEach {
            Async.addToQueue(it, context)
        }
    }

    @SuppressLint("SetTextI18n")
    fun runBack(activity: Activity, view: View): View {
        return try {
            // Set first so configureView and its listeners can already use the activity.
            this.activity = activity
            val swipeArea: View? = view.findViewWithTag("swipe")
            // If nothing carries the "mainview" tag, this non-null assignment throws and the catch
            // returns the error text instead.
            val mainview: View = view.findViewWithTag("mainview")
            mainview.backgroundColor = AppColor.backgroundColor(this).toInt()
            if (swipeArea is CustomSwipeLayout) {
                configureView(mainview)
                setInteractions(mainview)
                applySlider(activity, swipeArea)
            } else {
                configureView(mainview)
                setInteractions(mainview)
            }
            // Any exception before this point skips view_storage, so view keeps its previous
            // value.
            createSeparator(view, activity)
            this.view_storage = view
            view
        } catch (e: Exception) {
            AlmaLog.d("Error in the widget $widgetType")
            AlmaLog.e(e)
            try {
                // The JSON is logged indented by 2 to locate the failing widget.
                AlmaLog.d(json_object.toString(2))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val textview = TextView(activity)

            textview.text = "Error with creating this widget"
            textview.setTextColor(Color.RED)
            textview

        }
    }

    // Creates a separator by using the tag from the view
    private fun createSeparator(view: View, activity: Activity) {
        val separatorview = view.findViewWithTag<View>("separator")
        // First check if this widget has to show a separator
        when (separator) {
            // An explicit false hides the separator whatever the defaults or customSeparator say.
            false -> separatorview.visibility = View.GONE
            else -> {
                // Show the separator if the default or a custom separator is set
                val separatorSettings = if (separator == true || this.separator_default()) SeparatorSettings.full() else customSeparator
                if (separatorSettings != null) {
                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.convertDpToPixel(1f))
                    MarginLayoutParamsCompat.setMarginStart(params, activity.convertDpToPixel(separatorSettings.leftPadding))
                    MarginLayoutParamsCompat.setMarginEnd(params, activity.convertDpToPixel(separatorSettings.rightPadding))
                    separatorview.visibility = View.VISIBLE
                    separatorview.layoutParams = params
                    // The separator colour is drawn at half alpha.
                    separatorview.backgroundColor = AppColor.separatorColor(this).setAlpha(0.5).toInt()
                } else {
                    separatorview.visibility = View.GONE
                }
            }
        }
    }

    open var separatorLeftPadding = 50.toFloat()

    /**
     * No-op by default; assign a lambda to react when the widget asks for a redraw.
     */
    var request_redraw: () -> Unit = {}
}

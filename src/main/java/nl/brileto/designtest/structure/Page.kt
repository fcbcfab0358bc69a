/*
 * Builds one page's model from a JSON object, with defaults for missing keys: header, background,
 * top and floating buttons, tabs, actions, search settings and two lists of widget groups. The
 * constructor passes the page to each group it creates as that group's parent. formData then
 * merges form values from the regular groups, the bottom widgets and any popup fragments added
 * through addToPopup. The companion looks for the page JSON either nested under widget_holder or
 * at the top level of a response.
 */
package nl.brileto.designtest.structure

import nl.brileto.designtest.AppController
import nl.brileto.designtest.LightPageFragment
import nl.brileto.designtest.MenuIcon
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getOptionalInt
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.datastructures.PageAction
import nl.brileto.designtest.utilities.datastructures.PageTab
import org.json.JSONObject

class Page(jsonArgument: JSONObject, parentArgument: Node?):Node(jsonArgument, parentArgument) {

    var badge: Int? // Null when the page has no badge, otherwise the badge number
    var badge_is_set = false
    val popup: Link
    val url: String
    val progress: Double
    var load_more_link: Link
    var hide_back_button: Boolean
    var scroll_to_top: Boolean
    var scroll_to_bottom: Boolean
    val page_tabs: List<PageTab>
    val page_actions: List<PageAction>
    val searchPlaceholder: String
    val searchLink: Link
    val refreshable: Boolean
    val run_queue: ArrayList<Link>

    var optional_popup: List<LightPageFragment>

    // page specific information
    val hashcode = jsonArgument.getStringWithDefault("hash", "")
    val header_style = jsonArgument.getStringWithDefault("header_style", "small")
    val header_background = jsonArgument.getStringWithDefault("header_background", "default")
    val title = jsonArgument.getStringWithDefault("title", "???")
    val pageType = jsonArgument.getStringWithDefault("page_type", "default")
    val floatButton: List<MenuIcon>
    val rightTopButton: JSONObject?
    val rightTopButtonList: List<MenuIcon>
    val leftTopButton: JSONObject?
    val fill_page: Boolean
    val background: String
    val background_effect: String

    // groups
    var groups : List<WidgetGroup>
    var bottom_widgets: List<WidgetGroup>

    var is_sub_page = false

    var page_actions_handled = false


    /**
     * Each field falls back to a fixed default when its key is missing. For the badge, a key that
     * is present but whose value getOptionalInt returns as null still yields 0, so {"badge": 3}
     * gives 3, a present but unreadable badge gives 0 and no key gives null.
     */
    init {
        /* the badge is null when it is not provided, otherwise its value or 0. */
        badge = if(jsonArgument.has("badge")) jsonArgument.getOptionalInt("badge") ?: 0 else null
        url = jsonArgument.getStringWithDefault("url", "unknown")
        progress = jsonArgument.optDouble("progress", 0.0)
        popup = jsonArgument.optLink("popup")
        load_more_link = jsonArgument.optLink("load_more_link")
        hide_back_button = jsonArgument.optBoolean("hide_back_button", false)
        scroll_to_top = jsonArgument.optBoolean("scroll_to_top", false)
        scroll_to_bottom = jsonArgument.optBoolean("scroll_to_bottom", false)

        // First pass over right_top_button_list: floatButton keeps only the icons whose
        // floating_android flag is true.
        val allButtons = ArrayList<MenuIcon>()
        for(f in jsonArgument.getJSONObjectArray("right_top_button_list")) {
            var b = MenuIcon.createFromJson(f)
            allButtons.add(b)
        }
        val flButtons = ArrayList<MenuIcon>()
        for(b in allButtons) {
            if(b.floating_android) { // we add the buttons that need to be floating
                flButtons.add(b)
            }
        }
        this.floatButton = flButtons
        this.rightTopButton = jsonArgument.optJSONObject("right_top_button")

        // create the buttons from here
        var buttons = ArrayList<MenuIcon>()
        // Second pass over the same array: rightTopButtonList gets every icon, so icons that float
        // also appear here.
        for(f in jsonArgument.getJSONObjectArray("right_top_button_list")) {
            var b = MenuIcon.createFromJson(f)
            buttons.add(b)
        }
        rightTopButtonList = buttons


        this.leftTopButton = jsonArgument.optJSONObject("left_top_button")
        fill_page = jsonArgument.optBoolean("fill_page", false)
        background = jsonArgument.getStringWithDefault("background", "")
        background_effect = jsonArgument.getStringWithDefault("background_effect", "none")

        // create the groups
        var groupscopy = ArrayList<WidgetGroup>()
        // Each WidgetGroup receives this page while init is still running, before page_tabs,
        // page_actions, the search fields, run_queue and optional_popup are assigned further down.
        // Moving steps around changes what a group can read from its parent during construction.
        jsonArgument.getJSONObjectArray("groups").forEach {
            groupscopy.add(WidgetGroup(it, this))
        }
        groups = groupscopy

        // A fresh list is assigned to the variable, so groups and bottom_widgets never share the
        // same list.
        groupscopy = ArrayList<WidgetGroup>()
        jsonArgument.getJSONObjectArray("bottom_widgets").forEach {
            groupscopy.add(WidgetGroup(it, this))
        }
        bottom_widgets = groupscopy


        val pageTabsCopy = arrayListOf<PageTab>()
        jsonArgument.getJSONObjectArray("page_tabs").forEach {
            pageTabsCopy.add(PageTab(it))
        }
        this.page_tabs = pageTabsCopy


        val actions = ArrayList<PageAction>();
        jsonArgument.getJSONObjectArray("actions").forEach {
            actions.add(PageAction.fromJson(it));
        }
        this.page_actions = actions;

        searchPlaceholder = jsonArgument.getStringWithDefault("search_placeholder", "Zoeken")
        searchLink = jsonArgument.optLink("search_link")
        this.refreshable = jsonArgument.optBoolean("refreshable", false)
        
        // Starts empty; nothing in this class adds links to it.
        this.run_queue = ArrayList();
        optional_popup = listOf<LightPageFragment>()
    }

    /**
     * Replaces the list with a new empty one, so formData stops including values from popup
     * fragments.
     */
    fun cleanPopups() {
        optional_popup = listOf<LightPageFragment>()
    }

    fun addToPopup(lpf: LightPageFragment) {
        // On a read-only List property, += builds a new list and reassigns it, so anyone holding
        // the earlier list keeps its old contents.
        this.optional_popup += lpf
    }


    /**
     * Values are gathered in a fixed order: groups, then bottom_widgets, then popup fragments. For
     * fragments, only the second element of each last_widgets pair supplies form data.
     */
    override fun formData():FormData {
        val data = FormData()
        for(g in this.groups) {
            data.putAll(g.formData())
        }
        for(g in this.bottom_widgets) {
            data.putAll(g.formData())
        }

        for(lpf in optional_popup) {
            for(v in lpf.last_widgets) {
                data.putAll(v.second.formData())
            }
        }

        return data
    }

    fun printStack() {
        // Logs only in the test app. The number of dashes shows the depth: page, then group, then
        // widget.
        if (AppController.is_test_app()) {
            AlmaLog.d(" - PAGE " + this.url + " " + this.hashcode)
            for (g in this.groups) {
                AlmaLog.d(" --- GROUP " + g.name + " " + g.contentHash)
                for (w in g.widgets) {
                    AlmaLog.d(" ------ WIDGET " + w.widgetType + " " + w.contentHash)
                }
            }
        }
    }

    companion object {
        /**
         * A page nested under widget_holder takes precedence over a top-level page. For example,
         * {"page":{…}} alone builds from that inner object, and JSON with neither key returns
         * null.
         */
        fun findPageObjectInJson(jsonObject: JSONObject, parentArgument: Node?): Page? {
            var result : Page? = null;
            /**
             * If [widget_holder] contains a [page] object, we use that
             * instead of itself as basis.
             */
            val m1 = jsonObject.optJSONObject("widget_holder")?.optJSONObject("page");
            if(m1 != null) {
                result = Page(m1, parentArgument);
            } else {
                // Fallback used only when widget_holder is missing or has no page object.
                val m2 = jsonObject.optJSONObject("page")
                if(m2 != null) {
                    result = Page(m2, parentArgument)
                }
            }
            return result;
        }
    }
}

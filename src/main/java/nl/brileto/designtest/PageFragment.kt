/*
 * Shows one server-described page of widgets: it loads the page from a link through the cache or
 * the network, applies it to the views, and routes widget navigation and page actions. onStart
 * reads link, page and parentNode from the arguments. It then either applies a given page or calls
 * loadPage, which chooses cached content or a RestClient request and ends in
 * loadPageHandleSuccess. applyPage sets the header, badge, popup, actions and load-more group,
 * then either draws the in-page tabs and fetches the selected tab through openInPageTab and
 * applyPartialPage, or flattens the groups into currentActiveWidgets and fills the list. Actions
 * are queued on each page's run_queue by broadcastPageAction and run by handleQueue on resume, on
 * visibility and after a page is applied. All activity work goes through onActivityAvailable,
 * which does nothing until newInstance has set the activity and onCreateView has set the root
 * view.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.esafirm.imagepicker.features.ImagePicker
import com.facebook.CallbackManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import java.util.UUID
import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.callbacks.AlmanCallbackWithReturn
import nl.brileto.designtest.classiwidgets.ClassiCalendarWidget
import nl.brileto.designtest.classiwidgets.ClassiInputTextBigWidget
import nl.brileto.designtest.classiwidgets.ClassiInputTextOverridableWidget
import nl.brileto.designtest.eiwidgets.EiMapWidget
import nl.brileto.designtest.eiwidgets.EiTimetableWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.internetStatus
import nl.brileto.designtest.extensions.isDestroyedBackwardCompat
import nl.brileto.designtest.extensions.link
import nl.brileto.designtest.extensions.getPickImageChooserCustomIntent
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.page
import nl.brileto.designtest.extensions.parentNode
import nl.brileto.designtest.extensions.setAppColor
import nl.brileto.designtest.extensions.setOnTextChanged
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetGroup
import nl.brileto.designtest.structure.WidgetValidatorInterface
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.WidgetDelegate
import nl.brileto.designtest.support.WidgetScrollAdapter
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.DialogManager
import nl.brileto.designtest.utilities.FullscreenWidget
import nl.brileto.designtest.utilities.ImageUploadPubSub
import nl.brileto.designtest.utilities.datastructures.PageAction
import nl.brileto.designtest.utilities.datastructures.PageTab
import nl.brileto.designtest.utilities.datastructures.TopLeftBadge
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import nl.brileto.designtest.utilities.events.DirectOpenBroadcast
import nl.brileto.designtest.utilities.events.RequestUpdateBadgeCount
import nl.brileto.designtest.widgets.CountdownWidget
import nl.brileto.designtest.widgets.DatingWidget
import nl.brileto.designtest.widgets.LoadMoreWidget
import nl.brileto.designtest.widgets.LustrumWidget
import nl.brileto.designtest.widgets.MapsWidget
import nl.brileto.designtest.widgets.MunicipalityLocationWidget
import nl.brileto.designtest.widgets.SoundcloudWidget
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the WidgetDelegate for every widget it shows, so widget navigation, messages, validation
 * and replacement requests all come back here.
 */
class PageFragment : Fragment(), WidgetDelegate {
    /**
     * The link this fragment loads. onStart fills it from the arguments only when link, basePage
     * and parentNode are all still null. loadPage overwrites it for intern and intern-forward
     * links, and refreshPage reloads it.
     */
    internal var link: Link? = null
    /**
     * Links of the in-page tabs of the last applied page that had tabs, indexed by tab position;
     * openInPageTab and preloadOtherTabs index into it.
     */
    var pageTabs: List<Link> = listOf()
    var shouldCloseAfterClick = false
    /**
     * Index of the in-page tab to select and open. onCreate resets it to 0, and it is also the key
     * under which storeOldScroll saves the scroll position.
     */
    var selectedInPageTabTab = 0
    var hasSearchBeenFocusedBefore = false
    /**
     * applyPagePrepareWidgets keeps only groups whose tabGroup is -1 or equal to this value.
     */
    var selectedTabGroup = 0
    /**
     * Set to true when a loaded link has transition "bottom". The header then uses the close icon
     * and the "dialog" page type.
     */
    var isNewStack = false
    internal var parentNode: Node? = null
    /**
     * When true, broadcastPageAction runs this fragment's queue at once instead of waiting for
     * resume or visibility.
     */
    var shouldInvokeActionsDirect = false
    /**
     * A drawer fragment skips selecting the main tab on resume, skips tab badges and open_page
     * handling, and is the only kind that posts TopLeftBadge.
     */
    var isNavigationDrawer = false
    /**
     * When true, onCreateView hides the app bar.
     */
    var hideNavigation = false
    /**
     * When non-null and the permission is granted, onRequestPermissionsResult copies it to
     * uploadUriOriginal and starts cropping.
     */
    private var mCropImageUri: Uri? = null
    /**
     * Chooses shape2 instead of shape1 as the crop shape in startCropImageActivity.
     */
    var nextUploadIsSecondShape = false
    /**
     * Makes sure the page popup opens at most once for this fragment instance, even when applyPage
     * runs again on refresh.
     */
    private var popupHasBeenHandled = false
    /**
     * Holds the last value passed to showLoader.
     */
    internal var last_loader_state = false
    /**
     * The main tab this fragment belongs to, set by newInstance; onResume selects it in the
     * activity's tab manager.
     */
    var partOfTab: Int = 0
        private set
    private val activityNote: String = "Don't use this but use onActivityAvailable"
    /**
     * The page of the fragment as a whole. inpageTabPage holds the content of the selected in-page
     * tab and takes precedence in getPage(BOTH), setPage and replaceWidgets.
     */
    internal var basePage: Page? = null
    /**
     * Set by newInstance and read only inside onActivityAvailable, which also checks that the
     * activity is not destroyed.
     */
    internal var dontUseTheActivity: Activity? = null
    /**
     * The root view inflated in onCreateView. While it is null, onActivityAvailable does nothing
     * and view updates are skipped.
     */
    private var globalViewReference: View? = null
    var snackbar: Snackbar? = null
    var snackbarAlert: Dialog? = null
    /**
     * A random id per instance, used by is_the_same to compare fragments.
     */
    private var uuid: UUID = UUID.randomUUID()
    var uploadUriOriginal: Uri? = null
    internal var inpageTabPage: Page? = null
    /**
     * The flat list of visible group headers and widgets for the current page, built by
     * applyPagePrepareWidgets. Search, badges, validation, messages and activity results all go
     * through it.
     */
    var currentActiveWidgets: List<Widget> = listOf()
    /**
     * The upload target and crop shapes. startCropImageActivity returns without cropping while
     * this is null.
     */
    var uploadUrlForImages: ImageUploadSettings? = null
    internal var menuController: MenuController? = null
    var forceUsageListSingle = false
    var adapter: WidgetScrollAdapter? = null
    /**
     * Pages of the in-page tabs by tab index. It is cleared by loadPage and whenever a page with
     * tabs is applied, and filled by openInPageTab and by the preloads.
     */
    var tabCache: Map<Int, Page> = emptyMap()
    /**
     * The cached content found by the current loadPage. The request's fail callback uses it so a
     * page can still be shown offline; each load resets it to null.
     */
    var fallbackCache: Async.CacheObject? = null
    /**
     * Together with lastClickTimeout it drops non-action navigation that comes within 400 ms of
     * the last accepted one.
     */
    private var lastClickTime: Long = 0
    private val lastClickTimeout: Long = 400

    /**
     * Applied to every link coming through widgetRequestsNavigationToLink before ActionHandler
     * sees it; it can be replaced through setLinkInterceptor.
     */
    internal var linkInterceptor: AlmanCallbackWithReturn<Link, Link> = PageFragmentLinkInterceptorClosure
    /**
     * Created once, then removed and re-added on every tab redraw, so at most one copy is
     * registered on the TabLayout.
     */
    var tabListener: TabLayout.OnTabSelectedListener? = null

    /**
     * Selects which stored page getPage returns.
     */
    enum class PageType {
        BOTH, INPAGE, BASE
    }

    override fun getFragment(run: (PageFragment) -> Any) {
        run(this)
    }

    /**
     * Returns the link to run after this fragment closes, or null when there is no link or the
     * link has none.
     */
    fun runThisLinkAfterClose(): Link? {
        return link?.runAfterFragmentClose
    }

    /**
     * BOTH prefers the in-page tab page and falls back to the base page.
     */
    fun getPage(type: PageType = PageType.BOTH): Page? {
        return when (type) {
            PageType.BASE -> basePage
            PageType.INPAGE -> inpageTabPage
            PageType.BOTH -> {
                inpageTabPage ?: basePage
            }
        }
    }

    /**
     * Replaces whichever page is current: the tab page when a tab is open, otherwise the base
     * page. Both paths use the full applyPage.
     */
    fun setPage(page: Page) {
        if (inpageTabPage != null) {
            inpageTabPage = page
            applyPage(page)
        } else {
            basePage = page
            applyPage(page)
        }
    }

    /**
     * True when any active widget that implements the validator reports itself invalid; an empty
     * list gives false.
     */
    override fun thereIsAnInvalidWidget(): Boolean {
        return currentActiveWidgets.any { widget ->
            widget is WidgetValidatorInterface && !widget.isValid()
        }
    }

    /**
     * Scroll memory for each in-page tab: tab index maps to the pair (first visible adapter
     * position, top pixel offset of the first child), written by storeOldScroll.
     */
    val tabPosition = hashMapOf<Int, Pair<Int, Int>>()
    /**
     * Passed to menuController.setScrollY when the fragment resumes.
     */
    var previous_scroll = 0
    /**
     * The sum of tab hashes last drawn by observableHandlerdrawInPageTabs. The value -1 forces the
     * next draw to rebuild the tabs.
     */
    var tabsHashMemory: Int = -1

    /**
     * url is the upload target used after cropping; shape1 and shape2 are read by
     * startCropImageActivity to choose the crop aspect and shape.
     */
    data class ImageUploadSettings(val url: String, val name1: String, val name2: String, val shape1: String, val shape2: String)

    fun setLinkInterceptor(link: AlmanCallbackWithReturn<Link, Link>) {
        linkInterceptor = link
    }

    /**
     * Calls success only when both the activity and the root view exist and the activity is not
     * destroyed, and otherwise does nothing. Callers rely on this to skip view work before
     * onCreateView or after the activity has gone.
     */
    fun onActivityAvailable(success: (Activity, View) -> Unit) {
        val activity = dontUseTheActivity
        val globalViewReference = globalViewReference
        if (activity != null && globalViewReference != null) {
            if (!activity.isDestroyedBackwardCompat()) {
                success(activity, globalViewReference)
            }
        }
    }

    /**
     * Same check as the single-argument form, but calls function when the check fails, so exactly
     * one of the two callbacks runs.
     */
    fun onActivityAvailable(success: (Activity, View) -> Unit, function: () -> Unit) {
        val activity = dontUseTheActivity
        val globalViewReference = globalViewReference
        if (activity != null && globalViewReference != null) {
            if (!activity.isDestroyedBackwardCompat()) {
                success(activity, globalViewReference)
                return
            }
        }
        function()
    }

    fun is_the_same(pf: PageFragment): Boolean {
        return uuid == pf.uuid
    }

    /**
     * Registers the instance in PageFragmentMemory so that broadcastPageAction from any fragment
     * can reach its pages; onDestroy removes it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedInPageTabTab = 0
        PageFragmentMemory.append(this)
    }

    /**
     * Returns the base page, the tab page and every cached tab page. The type filter lets every
     * value through, which is why the check is suppressed.
     */
    @Suppress("USELESS_IS_CHECK")
    fun findPages(): List<Page> {
        return listOfNotNull(basePage, inpageTabPage) + tabCache.values.filter {
            it is Page
        }
    }

    /**
     * Takes a snapshot of both queues before removing their entries and then navigates each action
     * as an action link, so the click debounce does not apply. An action that throws is logged and
     * the remaining ones still run.
     */
    fun handleQueue() {
        val pages_to_update = (
                (basePage?.run_queue?.toList() ?: listOf()) +
                        (inpageTabPage?.run_queue?.toList() ?: listOf())
                )
        // Entries are removed after the snapshot, so actions queued while the actions run stay in
        // the queue for the next drain.
        basePage?.run_queue?.removeAll(PageFragmentHandleQueueClosure)
        inpageTabPage?.run_queue?.removeAll(PageFragmentHandleQueueClosure2)
        pages_to_update.forEach { action ->
            try {
                AlmaLog.d("Handling on page ${basePage?.url ?: " -- "}/${inpageTabPage?.url ?: " -- "} action $action")
                widgetRequestsNavigationToLinkWithoutWidget(action, true)
            } catch (e: Exception) {
                AlmaLog.d(action.toString())
                AlmaLog.e(e)
            }
        }
    }

    /**
     * Reads the "actions" array, broadcasts each action to the matching pages, then drains this
     * fragment's own queue so that actions aimed at it run at once. Parse errors are logged
     * together with the pretty-printed payload.
     */
    override fun handleOptionalActionFromJson(json: JSONObject) {
        try {
            if (json.has("actions")) {
                json.getJSONObjectArray("actions").map(PageAction::fromJson).forEach { action ->
                    AlmaLog.d("Found PageAction in JSON $action")
                    broadcastPageAction(action)
                }
                handleQueue()
            }
        } catch (e: Exception) {
            AlmaLog.d(json.toString(2))
            AlmaLog.e(e)
        }
    }

    /**
     * Uses the older visibility hint; when the fragment becomes visible it runs the queued
     * actions.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        AlmaLog.d("Visibiltiy $isVisibleToUser")
        if (isVisibleToUser) {
            handleQueue()
        }
    }

    /**
     * Runs queued actions, then for the base page redraws the header, restores the menu scroll and
     * selects this fragment's main tab unless it is a drawer.
     */
    override fun onResume() {
        super.onResume()
        handleQueue()
        basePage?.let { page ->
            onActivityAvailable({ a, v ->
                observableHandlersetHeader(page, a)
                menuController?.setScrollY(previous_scroll)
                if (!isNavigationDrawer && a is MainActivity) {
                    a.tabManager.selectAndPaintView(partOfTab)
                }
            })
        }
    }

    override fun preloadNewLink(link: Link) {
        onActivityAvailable(PageFragmentPreloadNewLinkClosure(link))
    }

    /**
     * Calls onDestroy on every widget in the base page's groups and in its bottom groups, so
     * widgets can release what they hold.
     */
    fun removeOldWidgets() {
        basePage?.let {
            for (widgetGroup in it.groups ?: listOf()) {
                for (widget in widgetGroup.widgets) {
                    widget.onDestroy()
                }
            }
        }
        basePage?.let {
            for (widgetGroup in it.bottom_widgets ?: listOf()) {
                for (widget in widgetGroup.widgets) {
                    widget.onDestroy()
                }
            }
        }
    }

    /**
     * Widgets are destroyed before the super call, and the instance leaves PageFragmentMemory
     * last.
     */
    override fun onDestroy() {
        removeOldWidgets()
        super.onDestroy()
        PageFragmentMemory.remove(this)
    }

    /**
     * Each group whose identifier equals a JSON's replace_identifier is replaced by one new group
     * per matching JSON, keeping the old parent; bottom groups get the same treatment. For
     * example, groups [A, B, C] and two JSONs with identifier "B" give [A, B1, B2, C]. A JSON
     * matching no group adds nothing, and a JSON without the key makes getString throw.
     */
    fun replaceWidgets(replace: List<JSONObject>) {
        val page = inpageTabPage ?: basePage ?: return
        var flat_change = false
        var bottom_change = false
        val newGroups = page.groups.map {
            val replaceableWidgets = replace.filter { w -> w.getString("replace_identifier") == it.identifier }
            return@map if (replaceableWidgets.isNotEmpty()) {
                flat_change = true
                replaceableWidgets.map { wjson ->
                    WidgetGroup(wjson, it.parent)
                }
            } else {
                listOf(it)
            }
        }
        // The lists are reassigned only when some group actually matched.
        if (flat_change) {
            page.groups = newGroups.flatten()
        }
        val newBottomWidgets = page.bottom_widgets.map {
            val replaceableWidgets = replace.filter { w -> w.getString("replace_identifier") == it.identifier }
            return@map if (replaceableWidgets.isNotEmpty()) {
                bottom_change = true
                replaceableWidgets.map { wjson ->
                    WidgetGroup(wjson, it.parent)
                }
            } else {
                listOf(it)
            }
        }
        if (bottom_change) {
            page.bottom_widgets = newBottomWidgets.flatten()
        }
        AlmaLog.d("CHANGE $flat_change $bottom_change")
        // A tab page is applied partially so the tabs and header stay as they are; the base page
        // goes through the full applyPage.
        if (inpageTabPage != null) {
            inpageTabPage = page
            applyPartialPage(page)
        } else {
            basePage = page
            applyPage(page)
        }
    }


    /**
     * Builds groups from the JSONs and appends them to the current page after removing every
     * LoadMoreWidget from the existing groups. applyPageLoadMoreButton then adds one load-more
     * group at the end again if the page still has a load-more link.
     */
    fun appendWidgets(replace: List<JSONObject>) {
        var page = inpageTabPage ?: basePage
        page ?.let {
            var append = replace.map {
                WidgetGroup(it, page)
            }

            page.groups = page.groups.map {
                it.widgets = it.widgets.filterNot { widget -> widget is LoadMoreWidget }
                it
            }

            page.groups = page.groups + append
            if (inpageTabPage != null) {
                applyPartialPage(page!!)
            } else {
                applyPage(basePage!!)
            }
        }
    }

    /**
     * Builds the JSON for a group with no header holding one load_more_widget that points to the
     * page's load-more link. The random hash and id make each generated group new.
     */
    private fun applyPageLoadMoreButton(page:Page){
        if (page.load_more_link.isDefined()) {
            val widget = JSONObject()
            widget.put("name", "")
            widget.put("hash", UUID.randomUUID().toString())
            widget.put("header_type", "none")

            val link = JSONObject()
            link.put("url", page.load_more_link.full_url)
            val act = JSONObject()
            act.put("widget-type", "load_more_widget")
            act.put("id", UUID.randomUUID().toString())
            act.put("link", link)

            val acts = JSONArray()
            acts.put(act)

            widget.put("widgets", acts)
            // Drops any group whose first widget is already a LoadMoreWidget, so the page keeps a
            // single load-more button at the end.
            page.groups = page.groups.filter {
                it.widgets.firstOrNull() !is LoadMoreWidget // remove duplicates
            }
            var group = WidgetGroup(widget, null)
            page.groups = page.groups + group
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Default layout
        val view = inflater.inflate(R.layout.pagefragment_list, null, false)
        // The views are new, so the tabs must be rebuilt in the new TabLayout on the next draw.
        tabsHashMemory = -1
        // Set before the calls below because onActivityAvailable needs it in order to run.
        globalViewReference = view

        if (hideNavigation) {
            val appbar_layout = view.findViewById<AppBarLayout>(R.id.app_bar_layout)
            appbar_layout.visibility = View.GONE
        }

        // The menu controller needs both the activity and the root view, so it is only created
        // when the activity was set through newInstance.
        onActivityAvailable({ activity, v ->
            menuController = MenuController(v, activity)
            createPlaceholderMenu()
        })

        val search_string_value = globalViewReference!!.findViewById<AppCompatEditText>(R.id.search_on_page_text)

        // The clear cross starts visible only when the search box already holds non-blank text.
        view.findViewById<ImageHolder>(R.id.inpage_search_cross).visibility = if (search_string_value.text.isNullOrBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        view.findViewById<ImageHolder>(R.id.inpage_search_icon).setImage("md-search", AppColor.grey().toInt())
        view.findViewById<ImageHolder>(R.id.inpage_search_cross).setImage("md-close", AppColor.grey().toInt())
        view.findViewById<ImageHolder>(R.id.inpage_search_cross).setOnClickListener {
            search_string_value.setText("")
            search_string_value.clearFocus()
            filterItemsBySearchValue("")
        }
        // Every text change filters the list at once and keeps the cross in step with the text.
        search_string_value.setOnTextChanged { text, start, before, count ->
            text?.toString()?.let {
                AlmaLog.d("Search $it")
                filterItemsBySearchValue(it)
            }

            view.findViewById<ImageHolder>(R.id.inpage_search_cross).visibility = if (text.isNullOrBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        // Both swipe layouts refresh the page; applyPageApplyMainContent keeps only one of them
        // visible.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setOnRefreshListener {
            refreshPage()
        }

        view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_single).setOnRefreshListener {
            refreshPage()
        }

        // Tints the content and bottom areas with the parent node's background color lightened by
        // 90, or white when the node gives no color. The double-bang on arguments throws when the
        // fragment has no arguments.
        if (arguments!!.containsKey("parentNode")) {
            val parentNode = arguments!!.parentNode
            globalViewReference?.let { g ->
                val color = (parentNode?.colorWithName(Node.Colors.BackgroundColor))?.lighten(90) ?: AppColor.white()
                g.findViewById<FrameLayout>(R.id.background_for_elements_frame).setBackgroundColor(color.toInt())
                g.findViewById<LinearLayout>(R.id.bottom_items).setBackgroundColor(color.toInt())
            }
        }

        return globalViewReference!!
    }

    /**
     * Drops the cached entry first, then loads with isRefresh, which also turns on scroll-to-top.
     */
    fun refreshPage() {
        link?.let {
            Async.removeLink(it)
            loadPage(it, LoadSettings(isRefresh = true))
        }
    }

    /**
     * The first pass hides widgets that don't match. The second pass walks backwards and hides a
     * visible header when no visible widget follows it before the next header. For example, in
     * [G1, w1, G2, w2] with only w1 matching: w2 is hidden, G2 is hidden (nothing follows), w1 is
     * visible, and G1 stays shown.
     */
    private fun filterItemsBySearchValue(search_string: String) {
        AlmaLog.d("The actual search $search_string")
        currentActiveWidgets.forEach { widget ->
            widget.hidden = !(widget.searchMatch(search_string))
        }
        var lastSeparatorWasHidden = true
        currentActiveWidgets.reversed().forEach { widget ->
            if (!widget.hidden) {
                if (widget is WidgetGroup) {
                    widget.hidden = lastSeparatorWasHidden
                    lastSeparatorWasHidden = true
                } else {
                    lastSeparatorWasHidden = false
                }
            }
        }
        // The whole adapter is notified because any number of rows may have changed visibility.
        view?.let {
            val recycler = it.findViewById<RecyclerView>(R.id.my_recycler_view)
            recycler?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Only a drawer fragment sums the badge counts of its active widgets and posts the total as a
     * sticky TopLeftBadge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun broadcastUpdateBadgeCount(event: RequestUpdateBadgeCount) {
        if (isNavigationDrawer) {
            val totalBadgeCount = currentActiveWidgets.sumOf { it.badgeCount() }
            EventBus.getDefault().postSticky(TopLeftBadge(totalBadgeCount))
        }
    }

    /**
     * Any TopLeftBadge makes the menu apply its current state again so the badge redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateTopBadgeUpdate(event: TopLeftBadge) {
        menuController?.let { mc ->
            mc.update(mc.current)
        }
    }

    /**
     * The fragment is registered with EventBus only between onStart and onStop, so its subscribers
     * receive events only while it is started.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        // The arguments are read only on the first start; later starts reuse the fields. The link
        // falls back to one built from "intern-action:back".
        if (link == null && basePage == null && parentNode == null) {
            link = link ?: arguments!!.link ?: Link.applyString("intern-action:back")
            basePage = arguments!!.page
            parentNode = arguments!!.parentNode
        }
        val basePage = basePage
        val link = link
        // With a ready page it is applied directly, and onResume is called by hand so the header,
        // queue and tab selection are handled as well.
        if (basePage != null) {
            AlmaLog.d("onStart: from page")
            applyPage(basePage)
            onResume()
        } else {
            // A search link builds its page from the link content and skips the network load.
            if (link != null && link.equalsType(Link.Types.InternSearchLink)) {
                handleSearch(link)
                return
            } else if (link != null) {
                AlmaLog.d("onStart: from link")
                loadPage(link, LoadSettings(isRefresh = false))
            } else {
                val exception = java.lang.Exception("No basePage or link available for this page fragment")
                AlmaLog.e(exception)
            }
        }
    }

    /**
     * Shows a neutral header while loading: white background, light grey text and the link's
     * title. The parent node's colors are applied first when the arguments carry a parent node.
     */
    fun createPlaceholderMenu() {
        val current = menuController?.current
        if (current != null) {
            if (arguments!!.parentNode != null) {
                menuController?.setColors(arguments!!.parentNode!!)
            }

            val add = current.copy(
                headerBackgroundColor = AppColor("#FFFFFF"),
                textColor = AppColor("#CCCCCC"),
                _title_entered = (link?.title ?: ""),
                pageType = "default"
            )
            menuController?.update(add)
        }
    }

    /**
     * When the link carries content, its "page" object becomes the base page and is applied. The
     * loader is then hidden and the rest is handed to the closure.
     */
    fun handleSearch(link: Link) {

        link.linkContent?.let {
            val page = it.getJSONObject("page")
            val parentNode = parentNode
            basePage = Page(page, parentNode)
            applyPage(basePage!!)
        }

        showLoader(false, false)
        onActivityAvailable(PageFragmentHandleSearchClosure(this, link))
    }

    /**
     * Saves the first visible position and the top offset of the first child for the current
     * in-page tab. Nothing is stored without a LinearLayoutManager or a laid-out child.
     */
    fun storeOldScroll() {
        globalViewReference?.let {
            val recycler = it.findViewById<RecyclerView>(R.id.my_recycler_view)
            if (recycler != null) {
                if (recycler.layoutManager is LinearLayoutManager) {
                    val firstVisibleItemPosition = (recycler.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    val top = it.findViewById<RecyclerView>(R.id.my_recycler_view).getChildAt(0)?.top
                    if (top != null) {
                        AlmaLog.d("Storing last position $firstVisibleItemPosition $top")
                        tabPosition[selectedInPageTabTab] = Pair(firstVisibleItemPosition, top)
                    }
                }
            }
        }
    }

    /**
     * The listener is detached while tabs change so that selecting a tab from code does not fire
     * it, and attached again at the end. Tabs are rebuilt only when the sum of their hashes
     * changes.
     */
    fun observableHandlerdrawInPageTabs(tabs: List<PageTab>, page: Page) {
        globalViewReference?.let { globalViewReference ->
            if (tabListener == null) {
                tabListener = PageFragmentObservableHandlerdrawInPageTabsClosure(this, globalViewReference)
            } else {
                globalViewReference.findViewById<TabLayout>(R.id.tabs).removeOnTabSelectedListener(tabListener!!)
            }

            val hash = tabs.sumOf { it.getHash() }
            if (tabsHashMemory != hash) {
                tabsHashMemory = hash
                globalViewReference.findViewById<TabLayout>(R.id.tabs).removeAllTabs()
                for (title in tabs) {
                    onActivityAvailable(PageFragmentObservableHandlerdrawInPageTabsClosure2x1(title))
                }
            }

            val tabLayout = globalViewReference.findViewById<TabLayout>(R.id.tabs)
            // Five or more tabs scroll sideways; four or fewer share the width.
            if (tabs.size > 4) {
                tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
            } else {
                tabLayout.tabMode = TabLayout.MODE_FIXED
            }
            if (tabs.isNotEmpty()) {
                tabLayout.visibility = View.VISIBLE
                // Expands the app bar so newly shown tabs are not left collapsed out of view.
                globalViewReference.findViewById<AppBarLayout>(R.id.app_bar_layout).setExpanded(true)
            } else {
                tabLayout.visibility = View.GONE
            }

            AlmaLog.d("TAB SWITCH $selectedInPageTabTab")
            globalViewReference.findViewById<TabLayout>(R.id.tabs)?.let {
                it.getTabAt(selectedInPageTabTab)?.select()
            }
            globalViewReference.findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(tabListener!!)

            // With a "branded" header the tabs use the brand color with white text, otherwise
            // white with black text. The other branch uses a white background with white text and
            // the contrast color for the indicator.
            if (AppController.is_eventinsight()) {
                val tab_background_color = if (page.header_background == "branded") {
                    page.colorWithName(Node.Colors.BrandBackgroundColor)
                } else {
                    AppColor.white()
                }
                val tab_text_color = if (page.header_background == "branded") {
                    // text is overlayed
                    AppColor.white()
                } else {
                    // text is displayed
                    AppColor.black()
                }
                globalViewReference.findViewById<TabLayout>(R.id.tabs).setAppColor(tab_background_color)
                globalViewReference.findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(
                    tab_text_color.toInt()
                )
                globalViewReference.findViewById<TabLayout>(R.id.tabs).setTabTextColors(
                    tab_text_color.toInt(), tab_text_color.toInt()
                )
            } else {
                val text_color = AppColor.white().toInt()
                globalViewReference.findViewById<TabLayout>(R.id.tabs).setBackgroundColor(
                    AppColor.white().toInt()
                )
                globalViewReference.findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(
                    AppColor.contrastColor(page).toInt()
                )
                globalViewReference.findViewById<TabLayout>(R.id.tabs).setTabTextColors(
                    text_color, text_color
                )
            }
        }
    }

    /**
     * Ignores out-of-range indices. It clears the link content so the tab is fetched fresh, marks
     * the result as a sub page, stores it as inpageTabPage, applies it partially and caches it.
     * Preloading the other tabs starts right after the request is sent.
     */
    fun openInPageTab(tabid: Int) {
        if (0 <= tabid && tabid < pageTabs.size) {
            showLoader(true)
            onActivityAvailable(PageFragmentOpenInPageTabClosure)
            tabCache.containsKey(tabid)
            val url = pageTabs[tabid]

            if (AppController.is_test_app()) {
                AlmaLog.d("InpageTab Open: $url")
            }
            url.linkContent = null
            RestClient.getDefaultConnection().get(
                url,
                formData = FormData(),
                callback = object : RestClient.ResponseCallback {
                    override fun success(response: JSONObject) {
                        val pageJSON = response.getJSONObject("page")
                        val parentNode = parentNode
                        val page = Page(pageJSON, parentNode)
                        page.is_sub_page = true
                        showLoader(false)
                        // An empty page is still applied; the empty list is only logged.
                        if (page.groups.isEmpty()) {
                            AlmaLog.e(Exception("List of group widgets is empty"))
                        }
                        inpageTabPage = page
                        applyPartialPage(page)
                        tabCache = tabCache + Pair(
                            tabid,
                            page
                        )
                    }

                    override fun fail(error: Exception) {
                        showLoader(false)
                        onActivityAvailable(PageFragmentOpenInPageTabFailClosure2x1(error))
                        AlmaLog.d("ERRROR")
                        AlmaLog.client_error(error)
                    }
                }
            )
            preloadOtherTabs(tabid)
        } else {
            AlmaLog.d("TAB ERROR trying to open tab with id: $tabid")
        }
    }

    /**
     * Requests every tab that is neither cached nor current. The per-tab callback receives the
     * index to store the result.
     */
    fun preloadOtherTabs(currentIndex: Int) {
        pageTabs.forEachIndexed { i, link ->
            if (!tabCache.containsKey(i) && i != currentIndex) {
                // Tab is not in cache so we should preload this
                RestClient.getDefaultConnection().get(
                    link,
                    formData = FormData(),
                    callback = PageFragmentPreloadOtherTabsInlinedForEachIndexedLambda1(i, this@PageFragment, currentIndex)
                )
            }
        }
    }

    /**
     * Records the requested state before the closure runs, and any exception from the closure is
     * swallowed and logged.
     */
    fun showLoader(visible: Boolean, instant:Boolean=false) {
        last_loader_state = visible
        try {
            onActivityAvailable(PageFragmentShowLoaderClosure(this, visible, instant))
        } catch (e: Exception) {
            AlmaLog.d("Loader fail")
        }
    }

    /**
     * Scroll-to-top follows isRefresh, so only refreshes return to the top.
     */
    data class LoadSettings(val isRefresh: Boolean = false) {
        val isScrollToTop: Boolean = isRefresh
    }

    /**
     * Decision path: back and navigation links stop early; content carried in the link is used
     * unless refreshing; otherwise the cache and connectivity decide. For example, cached content
     * with prio 2 while online is shown at once and checked in the background; other cached
     * content while online is fetched again and kept only as a fallback; with no cache and no
     * connection, only the reload snackbar shows.
     */
    fun loadPage(link: Link, settings: LoadSettings) {
        // Preloaded tab pages belong to the previous page, so they are discarded.
        tabCache = mutableMapOf<Int, Page>() // Clear preloaded tab list
        if (settings.isRefresh) {
            Async.removeLink(link)
        }
        if (link.equalsType(Link.Types.InternActionLink) && link.url == "back") {
            onActivityAvailable(PageFragmentLoadPageClosure)
            return
        }

        if (link.equalsType(Link.Types.InternActionLink) && link.url == "navigation") {
            return
        }

        if (link.transition == "bottom") {
            isNewStack = true
        }

        // A forward link is stored as a plain intern link, so a later refresh reloads it as a
        // normal page.
        if (link.equalsType(Link.Types.InternForwardLink)) {
            this.link = Link.applyString(link.full_url, Link.Types.InternLink)
        }

        if (link.equalsType(Link.Types.InternLink)) {
            this.link = link
        }

        showLoader(true)
        val pageParameters = FormData()
        if (settings.isRefresh) {
            pageParameters.put("refresh", "true")
        } else {
            pageParameters.put("refresh", "false")
        }
        pageParameters += link.parameters
        fallbackCache = null

        // Content carried in the link is shown directly unless this is a refresh.
        if (link.linkContent != null && !settings.isRefresh) {
            loadPageHandleSuccess(link.linkContent!!, settings)
            return
        } else {
            val internetStatus = context?.internetStatus
            // The hash of the page shown now, or "" when none. loadPageDoRequest skips rebuilding
            // when the server returns the same non-empty hash.
            var hashOfPage = basePage?.hashcode ?: inpageTabPage?.hashcode ?: ""
            val content = Async.getContent(link)

            if (content == null || settings.isRefresh) {
                // Er is geen cache beschikbaar of we
                // moeten hem proberen te verversen
                if (internetStatus != null && internetStatus.isConnected) {
                    // Wel online
                    loadPageDoRequest(link, pageParameters, hashOfPage, settings)
                } else {
                    showLoader(false)
                    reloadPageSnackbar(link, pageParameters, hashOfPage, settings)
                }
            } else {
                try {
                    fallbackCache = content
                    if (content.prio == 2L) {
                        var json = JSONObject(content.jsonObject)
                        loadPageHandleSuccess(json, settings)
                        if (internetStatus != null && internetStatus.isConnected) {
                            serverUpdateCheck(content, json, link)
                        } else {
                            reloadPageSnackbar(link, pageParameters, hashOfPage, settings, gotContent = true)
                        }
                    } else {
                        if (internetStatus != null && internetStatus.isConnected) {
                            // Wel online
                            loadPageDoRequest(link, pageParameters, hashOfPage, settings)
                        } else {
                            // Niet online, maar we hebben wel content
                            showLoader(false)
                            loadPageHandleSuccess(JSONObject(content.jsonObject), settings)
                            reloadPageSnackbar(link, pageParameters, hashOfPage, settings, gotContent = true)
                        }
                    }
                } catch (je: JSONException) {
                    AlmaLog.d("Failed to load $link")
                    AlmaLog.e(je)
                    Async.removeLink(link)
                    loadPageDoRequest(link, pageParameters, hashOfPage, settings)
                }
            }
        }
    }

    /**
     * Only intern links are checked. The check runs on a new thread with the cached object and the
     * hash of the cached JSON, "" when it has none.
     */
    private fun serverUpdateCheck(cacheContent: Async.CacheObject, json: JSONObject, link: Link): Unit {
        if (link.equalsType(Link.Types.InternLink)) {
            val formData = FormData()
            formData.put("refresh", "false")
            formData += link.parameters
            val hash = json.getStringWithDefault("hash", "")
            Thread(PageFragmentServerUpdateCheckClosure(this, link, formData, cacheContent, hash)).start()
        }
    }

    /**
     * On success the response is cached for intern links with timeout -1 and the loader is hidden.
     * The page is rebuilt only when the hashes differ or the current hash is empty. For example,
     * "abc" against "abc" leaves the screen as it is, while "" against "abc" rebuilds it.
     */
    fun loadPageDoRequest(link: Link, parameters: FormData, hashOfPage: String, settings: LoadSettings) {
        AlmaLog.d("loadPageDoRequest: $link")
        RestClient.getDefaultConnection().get(
            url = link,
            formData = parameters,
            skipCache = false,
            needsUserToken = false,
            callback = object : RestClient.ResponseCallback {
                override fun success(response: JSONObject) {
                    if (link.equalsType(Link.Types.InternLink)) {
                        Async.setContent(link, response, timeout = -1L)
                    }
                    val hash = response.getStringWithDefault("hash", "")
                    showLoader(false)
                    if (hashOfPage.isNotEmpty() && hashOfPage == hash) {
                        AlmaLog.d("Hash match '$hashOfPage'")
                    } else {
                        AlmaLog.d("Hash diff '$hashOfPage'(or is empty) != '$hash' ")
                        loadPageHandleSuccess(response, settings)
                    }
                }

                // On failure it shows the parsed fallback cache with a snackbar that marks content
                // as present. If there is no cache or it cannot be parsed, it shows the plain
                // reload snackbar instead.
                override fun fail(error: Exception) {
                    val cache = fallbackCache
                    showLoader(false)
                    val hashOfPage = basePage?.hashcode ?: inpageTabPage?.hashcode ?: ""
                    if (cache != null) {
                        try {
                            loadPageHandleSuccess(JSONObject(cache.jsonObject), settings)
                            reloadPageSnackbar(link, parameters, hashOfPage, settings, gotContent = true)
                            return
                        } catch (e: Exception) {
                            AlmaLog.e(e)
                        }
                    }
                    reloadPageSnackbar(link, parameters, hashOfPage, settings)
                    error.printStackTrace()
                }
            }
        )
    }

    /**
     * Direct-open events navigate as action links, so the click debounce does not block them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun broadcastOpenBroadcast(event: DirectOpenBroadcast) {
        AlmaLog.d("DIRECT OPEN $event")
        widgetRequestsNavigationToLinkWithoutWidget(event.link, true)
    }

    /**
     * Any existing snackbar or alert is dismissed first so they don't pile up.
     */
    private fun reloadPageSnackbar(link: Link, parameters: FormData, currentPage: String, settings: LoadSettings, gotContent: Boolean = false) {
        this.snackbar?.dismiss()
        this.snackbarAlert?.dismiss()
        onActivityAvailable(PageFragmentReloadPageSnackbarClosure(this, gotContent, link, parameters, currentPage, settings))
    }

    /**
     * Accepts the page under widget_holder.page or under page; any other response becomes a Page
     * built from an empty JSON object. Building and showing are separate: the closure applies the
     * page only once an activity is available.
     */
    internal fun loadPageHandleSuccess(response: JSONObject, settings: LoadSettings) {
        this.snackbar?.dismiss()
        this.snackbarAlert?.dismiss()

        val page: Page =
            if (response.has("widget_holder")) {
                val pageJSON = response.getJSONObject("widget_holder").getJSONObject("page")
                val parentNode = parentNode
                Page(pageJSON, parentNode)
            } else {
                if (response.has("page")) {
                    val pageJSON = response.getJSONObject("page")
                    val parentNode = parentNode
                    Page(pageJSON, parentNode)
                } else {
                    // We have an invalid response
                    Page(JSONObject(), parentNode)
                }
            }
        onActivityAvailable(PageFragmentLoadPageHandleSuccessClosure(this, page, settings, response))
    }

    /**
     * Builds the header state only for MainActivity, for pages that are not sub pages or popups,
     * and when the menu has a current state. Each copy overrides earlier ones, so hide_back_button
     * clears the left action set before it, leftTopButton overrides both, and rightTopButtonList
     * replaces rightTopButton. setBackground runs in every case.
     */
    fun observableHandlersetHeader(page: Page, activity: Activity) {
        val is_popup = arguments!!.getBoolean("is_popup", false)

        val a = activity
        val mc = menuController
        val current = mc?.current

        if (a is MainActivity && !page.is_sub_page && !is_popup && current != null) {

            // Datepicker first
            val first_widget = page.groups?.firstOrNull()?.widgets?.firstOrNull()
            // A calendar as the very first widget stops the header from following the navigation
            // bar.
            val datepickerfix = if (first_widget is ClassiCalendarWidget) {
                current.copy(followNavBar = false)
            } else {
                current
            }

            var next = datepickerfix.copy(progress = page.progress)

            // With fragments on the stack the left button closes; the close icon is used only for
            // a new stack, and the icon string stays empty otherwise.
            if (a.bigFragmentManager.hasItemsOnStack()) {
                next = next.copy(
                    leftAction = if (isNewStack) "cl-icon-x-black" else "",
                    leftIconAction = PageFragmentObservableHandlersetHeaderClosure(a)
                )
            } else {
                // At root level the menu icon appears only when the authentication result has
                // navigation and the app is eventinsight or topLeftMenu is set.
                val navigation = a.authenticationResult?.navigation != null
                val top_left = a.authenticationResult?.topLeftMenu ?: false
                if (AppController.is_eventinsight() || top_left) {
                    if (navigation) {
                        next = next.copy(
                            leftAction = "md_menu",
                            leftIconAction = PageFragmentObservableHandlersetHeaderClosure2(a)
                        )
                    } else {
                        next = next.copy(
                            leftIconAction = null,
                            leftAction = ""
                        )
                    }
                } else {
                    next = next.copy(
                        leftIconAction = null,
                        leftAction = ""
                    )
                }
            }

            // An empty page title falls back to the app name.
            next = if (page.title.isNotEmpty()) {
                next.copy(
                    _title_entered = page.title
                )
            } else {
                next.copy(
                    _title_entered = getString(R.string.app_name)
                )
            }

            next = next.copy(header_style = page.header_style)

            // A new stack always uses the "dialog" page type, whatever the page says.
            next = if (isNewStack) {
                next.copy(pageType = "dialog")
            } else {
                next.copy(pageType = page.pageType)
            }

            if (page.hide_back_button) {
                next = next.copy(
                    leftAction = "",
                    leftIconAction = null
                )
            }
            // Both branches use the brand color for "branded" headers; otherwise eventinsight uses
            // white and other apps use the page's top bar color.
            if (AppController.is_eventinsight()) {
                val header_background = page.colorWithName(Node.Colors.BackgroundColor)
                val top_bar_color = if (page.header_background == "branded") {
                    page.colorWithName(Node.Colors.BrandBackgroundColor)
                } else {
                    AppColor.white()
                }
                val text_color = page.headerTextColor()
                next = next.copy(
                    headerBackgroundColor = top_bar_color,
                    backgroundColor = header_background,
                    statusBarColor = page.colorWithName(Node.Colors.ContrastColor),
                    textColor = text_color
                )
            } else {
                val header_background = page.colorWithName(Node.Colors.BackgroundColor)
                val top_bar_color = if (page.header_background == "branded") {
                    page.colorWithName(Node.Colors.BrandBackgroundColor)
                } else {
                    page.colorWithName(Node.Colors.TopBarColor)
                }
                val text_color = page.headerTextColor()
                next = next.copy(
                    headerBackgroundColor = top_bar_color,
                    backgroundColor = header_background,
                    statusBarColor = page.colorWithName(Node.Colors.ContrastColor),
                    textColor = text_color
                )
            }

            val searchLink = (page.searchLink)
            // The search icon appears only when the page defines a search link, and tapping it
            // navigates there as a normal, debounced link.
            next = if (searchLink.isDefined()) {
                next.copy(searchAction = object : AlmanCallback<View> {
                    override fun onAction(view: View) {
                        widgetRequestsNavigationToLinkWithoutWidget(searchLink, isActionLink = false)
                    }
                })
            } else {
                next.copy(
                    searchAction = null
                )
            }

            val linkForJson = object : AlmanCallback<Link> {
                override fun onAction(link: Link) {
                    widgetRequestsNavigationToLinkWithoutWidget(link, isActionLink = false)
                }
            }
            next = next.copy(linkAction = linkForJson)

            var extraButtonsObject = page.rightTopButton
            next = if (extraButtonsObject != null) {
                // getString throws when the "icon" key is missing; an empty icon gives no right
                // buttons.
                val imageName = extraButtonsObject.getString("icon")
                if (imageName.isNullOrEmpty()) {
                    next.copy(listItems = listOf())
                } else {
                    next.copy(
                        listItems = listOf(
                            MenuIcon(
                                imageName,
                                "",
                                extraButtonsObject.optLink("link")
                            )
                        )
                    )
                }
            } else {
                next.copy(listItems = listOf())
            }

            if (page.rightTopButtonList.isNotEmpty()) {
                val extraButtons = page.rightTopButtonList
                next = next.copy(
                    listItems = extraButtons
                )
            }

            if (page.leftTopButton != null) {
                // A left button without an icon uses the back arrow, and its link is read when the
                // button is tapped.
                val imageName = page.leftTopButton!!.optString("icon", "md-arrow-back")
                next = next.copy(
                    leftAction = imageName,
                    leftIconAction = object : AlmanCallback<View> {
                        override fun onAction(view: View) {
                            val link = page.leftTopButton!!.optLink("link")
                            widgetRequestsNavigationToLinkWithoutWidget(link, isActionLink = false)
                        }
                    })
            }

            // The closure gets the contrast color of the final state before the menu is updated
            // with it.
            onActivityAvailable(
                PageFragmentObservableHandlersetHeaderClosure6(this, page, next.contrastColor.toInt(), a)
            )
            menuController?.update(next)
        }
        setBackground(page)
    }

    /**
     * "lustrum" and "background" select bundled drawables. A value that is entirely an http or
     * https URL loads that image and clears the root background. Any other value shows the image
     * view filled with the page background color.
     */
    internal fun setBackground(page: Page) {
        globalViewReference?.let {
            val imageView = it.findViewById<ImageHolder>(R.id.backgroundView)!!
            if (page.background == "lustrum") {
                imageView.setImageResource(R.drawable.lustrumbackground)
                imageView.visibility = View.VISIBLE
            } else if (page.background == "background") {
                imageView.setImageResource(R.drawable.background)
                imageView.visibility = View.VISIBLE
            } else if ("(https?://.*)".toRegex().matches(page.background)) {
                imageView.setImage(page.background)
                imageView.visibility = View.VISIBLE
                it.setBackgroundColor(0)
            } else {
                imageView.visibility = View.VISIBLE
                imageView.setBackgroundColor(page.colorWithName(Node.Colors.BackgroundColor).toInt())
            }

            if (imageView.visibility == View.VISIBLE) {
                // "darken" turns the background grayscale by setting saturation to 0 and shows the
                // darken overlay; any other effect hides the overlay.
                if (page.background_effect == "darken") {
                    val matrix = ColorMatrix()
                    matrix.setSaturation(0f)

                    val filter = ColorMatrixColorFilter(matrix)
                    it.findViewById<ImageHolder>(R.id.backgroundView)!!.colorFilter = filter

                    it.findViewById<View>(R.id.darken_layer)?.let { darken_layer ->
                        darken_layer.visibility = View.VISIBLE
                    }
                } else {
                    it.findViewById<View>(R.id.darken_layer)?.let { darken_layer ->
                        darken_layer.visibility = View.GONE
                    }
                }
            } else {
                it.findViewById<View>(R.id.darken_layer)?.let { darken_layer ->
                    darken_layer.visibility = View.GONE
                }
            }
        }
    }

    /**
     * True only while the fragment is added and neither detached nor being removed; apply calls
     * are skipped otherwise.
     */
    fun isFragmentUIActive(): Boolean {
        return isAdded && !isDetached && !isRemoving
    }

    /**
     * Order: visibility, header, badge, popup, actions, load-more group, then either tabs or
     * content. With tabs, the content arrives later through openInPageTab, which applies the
     * selected tab partially.
     */
    fun applyPage(page_object: Page) {
        AlmaLog.d("APPLY Page")
        page_object.printStack()
        if (isFragmentUIActive()) {
            // Apply the new data to this fragment
            // Set visibility of loaders (follow refresheability)
            applyPageSetVisibility(page_object)
            onActivityAvailable({ a, g ->
                observableHandlersetHeader(page_object, a)
            })
            applyBadgeUpdate(page_object)
            applyPageHandlePopup(page_object)
            applyPageHandleActions(page_object)
            applyPageLoadMoreButton(page_object)

            if (page_object.page_tabs.isNotEmpty()) {
                observableHandlerdrawInPageTabs(page_object.page_tabs, page_object)
                tabCache = mutableMapOf<Int, Page>() // Clear preloaded tab list
                pageTabs = page_object.page_tabs.map { it.link }
                // Opens the previously selected tab index again, which is 0 for a new fragment.
                openInPageTab(selectedInPageTabTab)
            } else {
                applyPagePrepareWidgets(page_object)
                applyPageApplyMainContent(page_object)
                applyPageHandleBottom(page_object)
                onActivityAvailable(PageFragmentApplyPageClosure3)
            }

            handleOpenPage()
            AlmaLog.d("Page has been applied ${link?.url ?: "-"}  $id")
        } else {
            AlmaLog.d("Full page apply but frame is not active anymore")
        }
    }

    /**
     * Skips the header, badge, popup and tabs, which belong to the base page, and runs queued
     * actions at the end so they apply to the new tab content.
     */
    fun applyPartialPage(page_object: Page) {
        AlmaLog.d("APPLY Partial")
        page_object.printStack()
        if (isFragmentUIActive()) {
            applyPageLoadMoreButton(page_object)
            applyPageHandleActions(page_object)
            applyPagePrepareWidgets(page_object)
            applyPageApplyMainContent(page_object)
            applyPageHandleBottom(page_object)
            applyPageSetVisibility(page_object)
            AlmaLog.d("Page Tab has been applied ${link?.url ?: "-"}")
            handleQueue()
        } else {
            AlmaLog.d("Page Tab has been NOT been applied because frame is not active anymore")
        }
    }

    /**
     * The badge is applied once per Page object, to the main tab the activity currently shows, and
     * is then cleared.
     */
    private fun applyBadgeUpdate(page_object: Page) {
        onActivityAvailable({ a, _ ->
            if (a is MainActivity) {
                if (!page_object.badge_is_set) {
                    page_object.badge_is_set = true
                    if (!isNavigationDrawer) {
                        val index = a.tabManager.getCurrentTabIndex()
                        a.setTabBadge(index, page_object.badge)
                        page_object.badge = null
                    }
                }
            }
        })
    }

    /**
     * The parent's open_page is cleared before navigating, so it opens only once; drawer fragments
     * leave it alone.
     */
    private fun handleOpenPage() {
        val pn = parentNode
        if (pn is AuthenticationResult && !isNavigationDrawer) {
            val open_link = pn.open_page
            pn.open_page = null
            open_link?.let {
                // Open de opge pagina
                widgetRequestsNavigationToLinkWithoutWidget(it, true)
            }
        }
    }

    /**
     * A page's own actions are broadcast once per Page object, but the queue is drained on every
     * call.
     */
    private fun applyPageHandleActions(page_object: Page) {
        if (page_object.page_actions_handled == false) {
            page_object.page_actions_handled = true
            page_object.page_actions.forEach { action ->
                broadcastPageAction(action)
            }
        }
        handleQueue()
    }

    /**
     * "CURRENT_PAGE" queues the link on this fragment's current page only. Any other pattern
     * matches as a substring or as a regex against the bottom sheet URL and the URL of every page
     * of every registered fragment. For example, the pattern "news" matches a URL ending in
     * "/news/12". toRegex throws for an invalid pattern before anything is queued.
     */
    fun broadcastPageAction(action: PageAction) {
        // Add js action to all matching pagefragments
        // Currently active fragments
        val available_pagefragments = PageFragmentMemory.availablePageFragments

        if (action.pattern == "CURRENT_PAGE") {
            (inpageTabPage ?: basePage)?.let {
                it.run_queue?.add(action.link)
            }
        } else {
            val actionRegex = action.pattern.toRegex()

            onActivityAvailable({ a, g ->
                if (a is MainActivity) {
                    if (DialogManager.isDialogBottomSheet()) {
                        val bottomSheetFragment: CharSequence = a.bottomSheetUrl
                        if (bottomSheetFragment.contains(action.pattern) || actionRegex.containsMatchIn(bottomSheetFragment)) {
                            (inpageTabPage ?: basePage)?.let {
                                it.run_queue?.add(action.link)
                            }
                        }
                    }
                }
            })

            available_pagefragments.forEach forEachFragment@{ frag ->
                try {
                    frag.findPages().forEach forEachPage@{ page ->
                        val page_url: String = page.url
                        if (page_url.contains(action.pattern) || actionRegex.containsMatchIn(page_url)) {
                            page.run_queue?.add(action.link)
                        }
                    }
                    // Fragments that invoke actions directly run their queue now; the rest wait
                    // for resume, visibility or the next apply.
                    if (frag.shouldInvokeActionsDirect) {
                        frag.handleQueue()
                    }
                } catch (e: Exception) {
                    AlmaLog.d(action.toString())
                    AlmaLog.e(e)
                }
            }
        }
    }

    /**
     * Clears the bottom container and adds each bottom widget through the closure, setting this
     * fragment as the widget's delegate first.
     */
    private fun applyPageHandleBottom(page_object: Page) {

        globalViewReference?.let { globalView ->
            val bottomView = globalView.findViewById<LinearLayout>(R.id.bottom_items)!!
            bottomView.removeAllViews()
            for (widget in page_object.bottom_widgets.map { it.widgets }.flatten()) {
                widget.delegate = this
                onActivityAvailable(PageFragmentApplyPageHandleBottomInlinedForEachLambda1(widget, this, bottomView))
            }
        }
    }

    /**
     * Uses the single-page layout when the page fills with widgets present, when a listed widget
     * class or any FullscreenWidget is active, or when forced; otherwise it uses the recycler. It
     * reads currentActiveWidgets, so it must run after applyPagePrepareWidgets, as both apply
     * paths do.
     */
    private fun applyPageApplyMainContent(page_object: Page) {
        val globalView = globalViewReference ?: return

        val background_color = page_object.colorWithName(Node.Colors.BackgroundColor)
        val lighter_background_color = background_color.lighten(90)
        globalView.findViewById<FrameLayout>(R.id.background_for_elements_frame)?.let {
            it.setBackgroundColor(lighter_background_color.toInt())
        }

        globalView.findViewById<LinearLayout>(R.id.bottom_items)?.let {
            it.setBackgroundColor(lighter_background_color.toInt())
        }

        val requiredSwipeLayout = listOf(
            LustrumWidget::class.java,
            ClassiInputTextBigWidget::class.java,
            ClassiInputTextOverridableWidget::class.java,
            ClassiCalendarWidget::class.java,
            CountdownWidget::class.java,
            DatingWidget::class.java,
            MapsWidget::class.java,
            EiTimetableWidget::class.java,
            EiMapWidget::class.java,
            SoundcloudWidget::class.java,
            MunicipalityLocationWidget::class.java,
        )
        val dateWidgetPresent = currentActiveWidgets.any { widget -> requiredSwipeLayout.any { widgetCompare -> widget::class.java == widgetCompare || widget is FullscreenWidget } }

        globalView.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setColorSchemeColors(
            AppColor.baseColor(page_object).toInt(),
            AppColor.baseColor(page_object).toInt(),
            AppColor.baseColor(page_object).toInt()
        )

        globalView.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_single).setColorSchemeColors(
            AppColor.baseColor(page_object).toInt(),
            AppColor.baseColor(page_object).toInt(),
            AppColor.baseColor(page_object).toInt()
        )

        // fill_page has no effect on a page with no active widgets.
        val usesFillPage = page_object.fill_page && currentActiveWidgets.isNotEmpty()
        if (usesFillPage || dateWidgetPresent || forceUsageListSingle) {
            globalView.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).visibility = View.GONE
            globalView.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_single).visibility = View.VISIBLE
            globalView.findViewById<LightPageFragment>(R.id.list_single)?.let {
                it.removeAllViews()
                it.attachPageFragment(this)
            }
            onActivityAvailable(PageFragmentApplyPageApplyMainContentClosure(this, globalView))
        } else {
            globalView.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).visibility = View.VISIBLE
            globalView.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_single).visibility = View.GONE
            globalView.findViewById<LightPageFragment>(R.id.list_single)?.let {
                it.removeAllViews()
            }
            val recyclerView = globalView.findViewById<RecyclerView>(R.id.my_recycler_view)
            onActivityAvailable(PageFragmentApplyPageApplyMainContentClosure2(this, recyclerView, globalView, page_object))
        }
    }

    fun notifyUpdate() {
        onActivityAvailable(PageFragmentNotifyUpdateClosure)
    }

    /**
     * Every group, hidden or not, gets its widgets' delegate, group identifier and scroll name.
     * Visible groups with tabGroup -1 or the selected one add their header (unless headerType is
     * "none") and their widgets. Old widget instances with the same contentHash are reused so they
     * keep their state. For example, old [A(h1), B(h2)] and new [A'(h1), C(h3)] give [A, C].
     */
    private fun applyPagePrepareWidgets(page_object: Page) {
        var newList = listOf<Widget>()
        page_object.groups.forEachIndexed { index, it ->
            val local_title = it.name
            it.groupIdentifier = it.identifier
            it.widgets.forEach { widget ->
                widget.delegate = this
                widget.groupIdentifier = it.identifier
                widget.scroll_name = local_title
            }
            if (!it.group_hidden) {
                if (it.tabGroup in listOf(
                        -1,
                        selectedTabGroup
                    )
                ) {
                    it.delegate = this
                    if (it.headerType != "none") {
                        newList += it
                    }
                    newList += it.widgets
                }
            }
        }
        if (!listsEqual(currentActiveWidgets, newList)) {
            val old_list = currentActiveWidgets
            currentActiveWidgets = newList.map {
                old_list.firstOrNull { that ->
                    that.contentHash == it.contentHash
                } ?: it
            }
        }
        // Recomputes the badge total, which only a drawer fragment posts.
        broadcastUpdateBadgeCount(RequestUpdateBadgeCount())
    }

    /**
     * Equal when the sizes match and the contentHash values match position by position. The zip
     * uses currentActiveWidgets, which is what the only caller passes as left.
     */
    private fun listsEqual(left: List<Widget>, right: List<Widget>): Boolean {
        if (left.size != right.size) {
            return false
        } else {
            return currentActiveWidgets.zip(right).all {
                it.first.contentHash == it.second.contentHash
            }
        }
    }

    /**
     * A defined popup opens as an action link; the flag is set either way, so a popup added to a
     * later page load is not opened.
     */
    private fun applyPageHandlePopup(page_object: Page) {
        if (!popupHasBeenHandled) {
            if (page_object.popup.isDefined()) {
                AlmaLog.d("Brileto Staring popup: ${page_object.popup} ")
                widgetRequestsNavigationToLinkWithoutWidget(page_object.popup, true)
            }
            popupHasBeenHandled = true
        }
    }

    /**
     * Pull-to-refresh is disabled when a widget is exactly a maps, event map or calendar widget,
     * and otherwise follows page.refreshable. The on-page search bar is shown and colored only for
     * the "searchpage" type.
     */
    private fun applyPageSetVisibility(page_object: Page) {
        globalViewReference?.let {
            val requiredSwipeLayout = listOf<Class<*>>(
                MapsWidget::class.java,
                EiMapWidget::class.java,
                ClassiCalendarWidget::class.java
            )
            val containsCalenderOrMapWidget = page_object.groups.map { it.widgets }.flatten().any { widget -> requiredSwipeLayout.any { widgetCompare -> widget::class.java == widgetCompare } }
            val allowsRefresh = if (containsCalenderOrMapWidget) {
                false
            } else {
                page_object.refreshable
            }

            it.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isEnabled = allowsRefresh
            it.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_single).isEnabled = allowsRefresh
            showLoader(false)
            if (page_object.pageType == "searchpage") {
                it.findViewById<RelativeLayout>(R.id.search_on_page).visibility = View.VISIBLE

                it.findViewById<RelativeLayout>(R.id.search_on_page).setAppColor(AppColor.backgroundColor(page_object))
                it.findViewById<AppCompatEditText>(R.id.search_on_page_text).setTextColor(AppColor.textColor(page_object).toInt())
                it.findViewById<AppCompatEditText>(R.id.search_on_page_text).setHintTextColor(AppColor.textColor(page_object).setAlpha(0.8).toInt())
                it.findViewById<AppCompatEditText>(R.id.search_on_page_text).clearFocus()
            } else {
                it.findViewById<RelativeLayout>(R.id.search_on_page).visibility = View.GONE
            }
        }
    }

    fun showErrorDialog(error: Throwable) {
        onActivityAvailable(PageFragmentShowErrorDialogClosure(error))
    }

    override fun showErrorDialogFromString(error: String) {
        onActivityAvailable(PageFragmentShowErrorDialogFromStringClosure(error))
    }

    /**
     * Undefined links are always blocked. For example, after a click accepted at 1000 ms, a click
     * at 1300 ms (300 ms later) is blocked, and one at 1401 ms (401 ms later) is accepted. Blocked
     * clicks don't restart the timer.
     */
    fun isNotBlockedByMultipleInvocations(link: Link): Boolean {
        if (!link.isDefined()) {
            return false
        }

        if (System.currentTimeMillis() - lastClickTime > lastClickTimeout) {
            lastClickTime = System.currentTimeMillis()
            return true
        }
        return false
    }

    /**
     * Passes the first widget of the current page, or null, as the source widget, and does not run
     * the link interceptor.
     */
    fun widgetRequestsNavigationToLinkWithoutWidget(link: Link, isActionLink: Boolean) {
        if (isActionLink || isNotBlockedByMultipleInvocations(link)) {
            onActivityAvailable({ a, _ ->
                if (link.shouldCloseKeyboard()) {
                    a.hideKeyboard()
                }
                val widget = inpageTabPage?.groups?.firstOrNull()?.widgets?.firstOrNull() ?: basePage?.groups?.firstOrNull()?.widgets?.firstOrNull()
                if (widget != null) {
                    ActionHandler.widgetRequestsNavigationToLink(widget, link, this@PageFragment, a)
                } else {
                    ActionHandler.widgetRequestsNavigationToLink(null, link, this@PageFragment, a)
                }
            })
        }
    }

    /**
     * The interceptor's result goes to ActionHandler, while the keyboard check uses the original
     * link.
     */
    override fun widgetRequestsNavigationToLink(widget: Widget, link: Link, isActionLink: Boolean) {
        if (isActionLink || isNotBlockedByMultipleInvocations(link)) {
            val xptdLink = this.linkInterceptor.onAction(link)
            onActivityAvailable({ a, _ ->
                if (link.shouldCloseKeyboard()) {
                    a.hideKeyboard()
                }
                ActionHandler.widgetRequestsNavigationToLink(widget, xptdLink, this@PageFragment, a)
            })
        }
    }

    /**
     * any stops at the first widget that reports it handled the result.
     */
    private fun checkActivityResultOfWidgets(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return currentActiveWidgets.any { widget ->
            widget.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Messages reach the active widgets, then the base page's bottom widgets; an exception stops
     * delivery to the remaining widgets.
     */
    override fun broadcastMessage(message: WidgetMessage) {
        try {
            for (widget in currentActiveWidgets) {
                widget.onMessageCall(message)
            }
            for (widget in basePage?.bottom_widgets?.map { it.widgets }?.flatten() ?: listOf()) {
                widget.onMessageCall(message)
            }
        } catch (e: Exception) {
            AlmaLog.d("Broadcast message: $message")
            AlmaLog.e(e)
        }
    }

    /**
     * The camera request code opens the picker chooser with request code 200 whatever the grant
     * result was. Otherwise a granted permission with a pending crop URI starts cropping.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == CAMERA_UPLOAD_ID) {
            onActivityAvailable({ a, _ ->
                val intent = getPickImageChooserCustomIntent(a, false)
                startActivityForResult(intent, 200)
            })
        } else if (mCropImageUri != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            nextUploadIsSecondShape = false
            uploadUriOriginal = mCropImageUri!!
            startCropImageActivity()
        } else {
            // If request is cancelled, the result arrays are empty.
            onActivityAvailable(PageFragmentOnRequestPermissionsResultClosure2)
        }
    }

    /**
     * The aspect ratio is the shape width against 100. For example, "heading" gives 170:100 and
     * "rectangle" gives 200:100. "round" and unknown shapes use 100:100, and only "round" crops an
     * oval. uploadUriOriginal must be set before this runs.
     */
    fun startCropImageActivity() {
        onActivityAvailable({ activity, _ ->
            val settings = uploadUrlForImages ?: return@onActivityAvailable
            val image = if (nextUploadIsSecondShape) {
                settings.shape2
            } else {
                settings.shape1
            }
            val shape = when (image) {
                "square" -> 100
                "rectangular" -> 200
                "rectangle" -> 200
                "heading" -> 170
                else -> 100
            }

            val image_uri = uploadUriOriginal!!
            val intent = CropImage.activity(image_uri)
                .setAspectRatio(shape, 100)
                .setCropShape(
                    when (image) {
                        "round" -> {
                            CropImageView.CropShape.OVAL
                        }

                        else -> {
                            CropImageView.CropShape.RECTANGLE
                        }
                    }
                ).getIntent(activity)
            startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        })
    }

    /**
     * The order of checks decides ownership: image return, crop code, image picker, Facebook
     * callback manager, widgets, crop library, and last a fallback. Only the first image from the
     * picker is cropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val callbackManager = CallbackManager.Factory.create()
        if (requestCode == ImageUploadPubSub.IMAGE_RETURN_CODE) {
            onActivityAvailable(PageFragmentOnActivityResultClosure(requestCode, resultCode, data))
        } else if (requestCode == ImageUploadPubSub.IMAGE_CROP_CODE) {
            onActivityAvailable(PageFragmentOnActivityResultClosure2(data, resultCode))
        } else if (requestCode == REQUEST_CODE_PICKER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                var images = ImagePicker.getImages(data)
                AlmaLog.d("Image picker $images")
                val filePath = images.first().path
                val file = Uri.fromFile(File(filePath))
                AlmaLog.d("Image picker uri $file")
                uploadUriOriginal = file
                nextUploadIsSecondShape = false
                startCropImageActivity()
            } else {
                AlmaLog.e(Exception("Not RESULT OK $resultCode $data"))
            }
        } else if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            val error = data?.extras?.getString("error")
            AlmaLog.d("Brileto Facebook Return error")
            AlmaLog.d("Brileto $error")
        } else if (checkActivityResultOfWidgets(requestCode, resultCode, data)) {
            AlmaLog.d("Brileto This action is handled by a widget")
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            onActivityResultHandleImageUploadAfterCrop(data, resultCode)
        } else {
            // Any unmatched result tells the widgets that the upload progress is 100.
            val message = WidgetMessage(WidgetMessage.Type.PROGRESS, "upload")
            message.parameters.put("progress", "100")
            broadcastMessage(message)
        }
    }

    /**
     * Appends the RestClient default arguments with "&" when the URL already has a "?" and with
     * "?" otherwise. "NO_URL_FOUND" is used when no upload settings exist. Crop errors are only
     * logged.
     */
    private fun onActivityResultHandleImageUploadAfterCrop(data: Intent?, resultCode: Int) {
        val result = CropImage.getActivityResult(data)
        AlmaLog.d("Intent data ${data?.getStringExtra(MediaStore.EXTRA_OUTPUT)}")
        if (resultCode == Activity.RESULT_OK) {
            val resultUri = result.uri
            var real_url = uploadUrlForImages?.url ?: "NO_URL_FOUND"
            // As there is an image here we should update the image
            val defaultArguments = RestClient.defaultArguments()
            real_url += "${if (real_url.contains("?")) "&" else "?"}${RestClient.queryStringFromHashmap(defaultArguments)}"
            onActivityAvailable(PageFragmentOnActivityResultHandleImageUploadAfterCropClosure(this, real_url, resultUri))
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            val exception = result.error
            AlmaLog.e(
                exception
            )
        }
    }

    /**
     * A blank name does nothing. Otherwise every group with that identifier is replaced by one
     * group built from a JSON holding only the identifier and a random hash.
     */
    override fun clearWidgetsWithName(string: String) {
        if (string.isNullOrBlank()) {
            // OK we do nothing
        } else {
            AlmaLog.d("clear group callback")
            val json = JSONObject()
            json.put("replace_identifier", string)
            json.put("hash", UUID.randomUUID().toString())
            this.replaceWidgets(listOf(json))
        }
    }

    companion object {
        var REQUEST_CODE_PICKER = 13424
            private set
        var CAMERA_UPLOAD_ID = 3333
            private set

        /**
         * Stores the activity and main tab index but sets no arguments. onCreateView and onStart
         * dereference the arguments with double-bang, so the caller must attach a Bundle before
         * the fragment is created.
         */
        fun newInstance(activity: Activity, tabid: Int): PageFragment {
            val fragment = PageFragment()
            fragment.dontUseTheActivity = activity
            fragment.partOfTab = tabid
            return fragment
        }
    }
}

/*
 * A vertical LinearLayout that shows a page's widgets and acts as their WidgetDelegate. loadLink
 * fetches JSON through RestClient, loadJson pulls out the page object, loadPage flattens its
 * groups into one widget list, and loadWidgets defers to updateWidgets, which inflates, wires and
 * sizes every widget. last_widgets pairs each child view with its widget in child order, and
 * redraws, detaching and validation all read it. Navigation, optional actions and fragment access
 * go to a PageFragment that must first be set with attachPageFragment; without it, navigation only
 * logs an error.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.Toast

import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetValidatorInterface
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.WidgetDelegate
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.FullscreenWidget
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class LightPageFragment(context: Context, attr: AttributeSet?) : LinearLayout(context, attr), WidgetDelegate {
    /**
     * The safe cast gives null for widgets without WidgetValidatorInterface, so only validating
     * widgets can count as invalid.
     */
    override fun thereIsAnInvalidWidget(): Boolean = last_widgets.any { (it.second as? WidgetValidatorInterface)?.isValid() == false }
    override fun preloadNewLink(link: Link) = Async.addToQueue(link, context)
    var url: String = ""
    /**
     * Starts as identity; setLinkCallback replaces it so links can be rewritten before navigation.
     */
    private var linkCallback: (Link) -> Link = { it }
    var onJsonLoaded: (JSONObject) -> Unit = { }

    private var pageFragment: PageFragment? = null

    fun attachPageFragment(pageFragment: PageFragment) {
        this.pageFragment = pageFragment
    }

    override fun handleOptionalActionFromJson(json: JSONObject) {
        pageFragment?.handleOptionalActionFromJson(json)
    }

    /**
     * Only the rewritten link is forwarded to the PageFragment; isActionLink is dropped.
     */
    override fun widgetRequestsNavigationToLink(widget: Widget, link: Link, isActionLink: Boolean) {
        (pageFragment ?: return AlmaLog.e(Exception("No pagefragment attached to this system"))).widgetRequestsNavigationToLink(widget, linkCallback(link))
    }

    override fun broadcastMessage(message: WidgetMessage) {
        AlmaLog.e(Exception("Trying to broadcast from popup"))
    }

    override fun getFragment(run: (PageFragment) -> Any) {
        pageFragment?.getFragment(run)
    }

    override fun showErrorDialogFromString(error: String) {
        AlmaLog.e(Exception("Trying to show error dialog, $error"))
    }

    fun loadLink(link: Link, activity: Activity, parentNode: Node?, parameters: FormData = FormData()) {
        RestClient.defaultConnection.get(
            link,
            parameters,
            push = true,
            callback = object : RestClient.ResponseCallback {
                override fun success(response: JSONObject) = loadJson(response, activity, parentNode)
                override fun fail(error: Exception) {
                    error.printStackTrace()
                    Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
                }
            }
        )
    }

    fun loadJson(response: JSONObject, activity: Activity, parentNode: Node?) {
        onJsonLoaded(response)
        // Both {"widget_holder":{"page":{...}}} and {"page":{...}} work; getJSONObject throws when
        // "page" is absent.
        val page = (if (response.has("widget_holder")) response.getJSONObject("widget_holder") else response).getJSONObject("page")
        loadPage(Page(page, parentNode), activity)
    }

    fun loadPage(page: Page, activity: Activity) {
        val widgets = page.groups.map { it.widgets }.flatten()
        this.url = page.url
        loadWidgets(activity, widgets)
    }

    fun loadWidgets(activity: Activity, widgets: List<Widget>) {
        // updateWidgets sizes widgets from this view's width and height, so a layout pass must run
        // first. The listener removes itself, so it fires only once.
        if (measuredHeight > 0) updateWidgets(this, widgets, activity)
        else viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                updateWidgets(this@LightPageFragment, widgets, activity)
            }
        })
    }

    private fun updateWidgets(lightPageFragment: LightPageFragment, widgets: List<Widget>, activity: Activity) {
        lightPageFragment.removeAllViews()
        lightPageFragment.orientation = LinearLayout.VERTICAL
        // removeAllViews has already run onViewRemoved against the old list. The index i captured
        // by request_redraw equals the child position because views are added in list order.
        this.last_widgets = widgets.mapIndexed { i, it ->
            it.request_redraw = { notifyItemChanged(activity, i) }
            val view = it.runInflate(activity)
            lightPageFragment.addView(view)
            Pair(view, it)
        }
        for ((view, widget) in last_widgets) {
            // A failure is logged per widget, so the remaining widgets are still wired.
            try {
                widget.delegate = lightPageFragment
                widget.runAlways(activity)
                widget.runBack(activity, view)
                widget.onAttach(view)
            } catch (e: Exception) {
                AlmaLog.e(e)
            }
        }
        // Size every widget to this container once all of them are attached
        for ((view, widget) in last_widgets) {
            if (widget is FullscreenWidget) widget.onFullscreenResize(lightPageFragment.width, lightPageFragment.height, view)
            widget.setRecyclerSize(lightPageFragment.width, lightPageFragment.height, emptyList(), emptyList(), view)
            view.requestLayout()
        }
    }

    var last_widgets = listOf<Pair<View,Widget>>()
        private set


    /**
     * Compares by identity, so only the pair holding this exact view is detached. It fires for
     * removeAllViews and removeViewAt too.
     */
    override fun onViewRemoved(child: View?) {
        for (pair in last_widgets) {
            if (pair.first !== child) continue
            try {
                pair.second.onDetach(pair.first)
            } catch (e: Exception) {
                AlmaLog.e(e)
            }
        }
    }

    /**
     * Matches with equals and returns the first match's position, or null when the widget is
     * absent.
     */
    fun getIndexOfWidget(query: Widget): Int? {
        val pair = last_widgets.firstOrNull { it.second == query } ?: return null
        return last_widgets.indexOf(pair)
    }

    fun setLinkCallback(link_callback: (Link) -> Link) {
        linkCallback = link_callback
    }

    /**
     * Assumes child i still matches last_widgets[i]. For example, i = 2 removes the third child,
     * re-inflates that widget and inserts the new view at 2. Unlike updateWidgets, this path calls
     * neither onAttach nor the sizing methods.
     */
    fun notifyItemChanged(activity: Activity, i: Int) {
        removeViewAt(i)
        val widget = last_widgets.getOrNull(i)?.second
        AlmaLog.d("Replacing widget")
        if (widget != null) {
            val view = widget.runInflate(activity)
            widget.delegate = this
            widget.runAlways(activity)
            widget.runBack(activity, view)
            addView(view, i)
            // The list is read-only, so a copy is made with slot i replaced.
            last_widgets = last_widgets.toMutableList().also { it[i] = Pair(view, widget) }
        }
    }

    override fun clearWidgetsWithName(string: String) {
    }

    /**
     * Detaches every current widget, but unlike onViewRemoved it does not catch exceptions, so one
     * failure stops the loop.
     */
    fun onDestroy() {
        for (pair in last_widgets) {
            pair.second.onDetach(pair.first)
        }
    }
}

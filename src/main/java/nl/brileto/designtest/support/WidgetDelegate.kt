/*
 * Declares the callbacks a Widget uses to reach its host: link navigation and preloading,
 * JSON-driven actions, error display, widget clearing, validity checks and messaging between
 * widgets.
 */
package nl.brileto.designtest.support

import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

interface WidgetDelegate {
    fun widgetRequestsNavigationToLink(widget: Widget, link: Link, isActionLink: Boolean = false)
    /**
     * The fragment is handed to the run callback rather than returned, so the implementation
     * decides when the callback runs.
     */
    fun getFragment(run: (PageFragment) -> Any)
    fun preloadNewLink(link: Link)
    fun handleOptionalActionFromJson(json: JSONObject)
    fun showErrorDialogFromString(error: String)
    fun clearWidgetsWithName(string: String)
    fun thereIsAnInvalidWidget(): Boolean
    fun broadcastMessage(message: WidgetMessage)
}

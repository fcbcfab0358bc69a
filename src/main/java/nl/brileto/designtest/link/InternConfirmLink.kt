/*
 * Shows a confirmation dialog with a question from JSON; OK navigates to the nested link, and
 * Cancel only closes the dialog.
 */
package nl.brileto.designtest.link

import android.app.AlertDialog
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

class InternConfirmLink(val json: JSONObject) : Link(json), SelfContainedLinkInterface {
    private val question = json.getStringWithDefault("question", "")
    /**
     * Parsed once when the link is built, so every OK press reuses this same link.
     */
    private val acceptLink = json.optLink("link")

    override fun run(dep: ActionHandler.DepInjection) {
        val builder = AlertDialog.Builder(dep.activity)
        builder.setMessage(question)
        // The page fragment opens the nested link, passing true as its flag.
        builder.setPositiveButton(R.string.app_ok) { _, _ ->
            dep.page_fragment.widgetRequestsNavigationToLinkWithoutWidget(acceptLink, true)
        }
        // Empty handler: cancelling runs no action.
        builder.setNegativeButton(R.string.app_cancel) { _, _ ->
        }
        builder.show()
    }
}

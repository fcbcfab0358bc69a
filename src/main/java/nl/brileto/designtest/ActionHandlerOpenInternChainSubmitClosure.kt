/*
 * Handles the server reply to an internal chain submit and picks one of three outcomes. A session
 * inside widget_holder is stored and the main activity restarts with an authentication result
 * built from widget_holder. An is_new_page flag pushes a new PageFragment carrying the found page
 * and the link. Any other reply updates the current fragment's page.
 * ActionHandler.handleOnDone(dep) ends both success and failure.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Toast

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.putLink
import nl.brileto.designtest.extensions.putPage
import nl.brileto.designtest.extensions.safeDismiss
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

/**
 * Callback for one request, holding the progress dialog shown while it runs and the fragment that
 * sent it; the link is attached to new pages and quoted in error logs.
 */
class ActionHandlerOpenInternChainSubmitClosure(private val dialog: ProgressDialog, private val activity: Activity, private val pageFragment: PageFragment, private val link: Link, private val dep: ActionHandler.DepInjection) : RestClient.ResponseCallback {
    override fun success(response: JSONObject) {
        dialog.safeDismiss()

        // A session in the widget holder restarts the main activity with the new authentication
        if (response.optJSONObject("widget_holder") != null && response.optJSONObject("widget_holder").has("session")) {
            val sessionObject = response.getJSONObject("widget_holder").getJSONObject("session")
            SessionManager.getInstance().handleSessionObject(sessionObject)

            val authenticationObject = response.getJSONObject("widget_holder")
            // The whole widget_holder object, not only its session, feeds the authentication
            // result.
            val authResult = AuthenticationResult(authenticationObject, null)

            MainActivity.startNewMainActivity(activity, authResult)
        } else if (response.optBoolean("is_new_page", false)) {
            // The new fragment keeps the current fragment's tab membership.
            val fragment = PageFragment.newInstance(activity, pageFragment.partOfTab)

            val bundle = Bundle()

            // The page is looked up relative to the current base page; if none is found, the
            // fragment is still pushed, carrying only the link.
            val page = Page.findPageObjectInJson(response, pageFragment.getPage(PageFragment.PageType.BASE))
            if (page != null) {
                bundle.putPage(page)
            } else {
                AlmaLog.e(Exception("ran link " + link + " and no Page object was returned"))
            }

            bundle.putLink(link)

            fragment.arguments = bundle

            // Only MainActivity owns the fragment stack; in any other activity the fragment is
            // built but never shown.
            if (activity is MainActivity) {
                activity.bigFragmentManager.push(fragment, BigFragmentManager.Animation.FADE)
            } else {
                AlmaLog.e(Exception("Activity is not Main acticity in intern chain submit"))
            }
        } else {
            // A missing or blank message shows no toast.
            val message = response.getStringWithDefault("message", "")
            if (!message.isBlank()) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            }
            dialog.safeDismiss()

            val basePage = pageFragment.getPage(PageFragment.PageType.BASE) as Node?
            val page: Page? = Page.findPageObjectInJson(response, basePage)
            if (page != null){
                pageFragment.setPage(page)
                pageFragment.handleOptionalActionFromJson(response)
            }

            else {
                val message = response.getStringWithDefault("message", "")
                if (!message.isBlank()) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                }
                dialog.dismiss()

                val page = Page.findPageObjectInJson(response, pageFragment.getPage(PageFragment.PageType.BASE) as Node?)
                if (page != null) {
                    pageFragment.setPage(page)
                } else {
                    AlmaLog.e(Exception("ran link " + link + " and no Page object was returned"))
                }
                // The optional action runs even when no page was found.
                pageFragment.handleOptionalActionFromJson(response)
            }}

        // This also runs after the activity restart, so every successful reply reaches it.
        ActionHandler.handleOnDone(dep)
    }

    /**
     * The dialog closes before the error dialog appears, and handleOnDone still runs, so it
     * follows every request whatever the outcome.
     */
    override fun fail(error: Exception) {
        dialog.safeDismiss()
        pageFragment.showErrorDialog(error)
        ActionHandler.handleOnDone(dep)
    }
}

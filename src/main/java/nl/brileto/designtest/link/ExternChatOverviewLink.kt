/*
 * Opens a chat overview screen as a new page stack, built from this link's JSON. run builds a page
 * description holding one chat overview widget, the link's title (default "Chat Overview") and an
 * optional top-right button. It exports that description into a Page under the closest node and
 * shows it in a PageFragment on MainActivity. runAsync separately asks ChatBuilder for its
 * database ahead of time and only logs the result. Every path through run ends with one
 * ActionHandler.handleOnDone call.
 */
package nl.brileto.designtest.link

import android.os.Bundle
import android.content.Context
import kotlin.random.Random
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.AppController
import nl.brileto.designtest.BigFragmentManager
import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.putPage
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.ExportJSON
import org.json.JSONObject

class ExternChatOverviewLink(val json: JSONObject) : Link(json), SelfContainedLinkInterface, PreloadInterface {
    override fun runAsync(context: Context) {
        ChatBuilder.getDatabase {
            AlmaLog.d("Preloaded data ${it.getOrNull()?.second?.uid}")
        }
    }

    private fun createPageJSON(): ExportJSON {
        val widget = JSONObject()
        widget.put("widget-type", "ei_chat_overview_widget")
        widget.put("id", "somerandomhash" + Random.nextInt())
        val page = ExportJSON()
        page.title = json.getStringWithDefault("title", "Chat Overview")
        page.widgets = listOf(widget)

        val rightButton = json.optJSONObject("top_right_button")
        if (rightButton != null) {
            // getJSONObject throws if the button has no link object; the flag is written into this
            // link's own json, so it stays set for later runs.
            val linkJson = rightButton.getJSONObject("link")
            linkJson.put("close_after_click", true)

            page.rightTopButtons = listOf(rightButton)
        }

        return page
    }

    override fun run(dep: ActionHandler.DepInjection) {
        val page = Page(createPageJSON().export(), dep.closestNode)
        val activity = dep.activity
        if (activity is MainActivity) {
            val fragment = PageFragment.newInstance(activity, -1)
            fragment.isNewStack = true
            val args = Bundle()
            args.putPage(page)
            fragment.setArguments(args)
            // Only a transition of "bottom" slides in from below; any other value, including null,
            // fades.
            val anim = if (transition == "bottom") BigFragmentManager.Animation.SLIDE_BOTTOM else BigFragmentManager.Animation.FADE
            // Outside event insight, with a null or false topLeftMenu, the page is always pushed
            // and isTopFromNavigation is ignored; the return keeps handleOnDone from running
            // twice.
            if (!AppController.is_eventinsight() && activity.authenticationResult?.topLeftMenu != true) {
                activity.bigFragmentManager.push(fragment, anim)
                ActionHandler.handleOnDone(dep)
                return
            }
            if (isTopFromNavigation) {
                activity.bigFragmentManager.replace(fragment, anim)
            } else {
                activity.bigFragmentManager.push(fragment, anim)
            }
        }
        ActionHandler.handleOnDone(dep)
    }
}

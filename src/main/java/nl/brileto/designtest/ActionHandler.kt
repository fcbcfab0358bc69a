/*
 * Routes a tapped link to the handler for its Link.Types value, bundling the tapping widget, the
 * link, the page fragment and the activity into one DepInjection that the handlers receive. Some
 * handlers act at once, such as starting an activity, pushing a fragment or updating a widget
 * value, and then call handleOnDone. Others send a RestClient request and pass a closure object
 * that carries the follow-up work. In every handler that calls handleOnDone, it is the last step,
 * because it advances the link's sequence and may close the page. Data sent to the server is
 * collected by getFormDataFromPageFragment from the page and its active widgets.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle

import com.esafirm.imagepicker.features.ImagePicker

import nl.brileto.designtest.actions.AdyenPaymentLink
import nl.brileto.designtest.actions.ChooseTagsAction
import nl.brileto.designtest.actions.EiInternReaction
import nl.brileto.designtest.actions.EventInsight
import nl.brileto.designtest.actions.InternAction
import nl.brileto.designtest.actions.InternPopop
import nl.brileto.designtest.actions.InternScanAction
import nl.brileto.designtest.actions.ShareActions
import nl.brileto.designtest.actions.WebLinks
import nl.brileto.designtest.activities.MapsActivity
import nl.brileto.designtest.activities.VideoActivity
import nl.brileto.designtest.contactpicker.ContactPickerActivity
import nl.brileto.designtest.contactpicker.SyncObject
import nl.brileto.designtest.extensions.forEachKeyValue
import nl.brileto.designtest.extensions.putLink
import nl.brileto.designtest.extensions.putParentNode
import nl.brileto.designtest.extensions.putWidget
import nl.brileto.designtest.extensions.safeDismiss
import nl.brileto.designtest.extensions.saveTransformToInt
import nl.brileto.designtest.link.SelfContainedLinkInterface
import nl.brileto.designtest.nativemodules.wieowie.Wieowie
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetGroup
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.DialogManager
import nl.brileto.designtest.utilities.Dialogmaker
import nl.brileto.designtest.utilities.TestHelperClass
import nl.brileto.designtest.widgets.input.InputLinkWidget

import org.json.JSONObject

/**
 * Holds no fields, so each handler takes all the state it needs from the DepInjection it is given.
 */
object ActionHandler {

    /**
     * This handles clicks on buttons
     */
    fun widgetRequestsNavigationToLink(option_widget: Widget?, link: Link, page_fragment: PageFragment, activity: Activity) {

        // The link is only logged in the test app build.
        if (AppController.is_test_app()) {
            AlmaLog.d("Called: $link")
        }

        // When the tap comes from the navigation drawer page, an open bottom sheet is closed
        // before any navigation starts.
        if (page_fragment.isNavigationDrawer) {
            DialogManager.closeIfBottomSheet()
        }

        // Built once here and handed unchanged to whichever handler the link type selects.
        val dep_injection = DepInjection(option_widget, link, page_fragment, activity)

        // Some types go to dedicated action classes and the rest go to private functions below;
        // several types share a class but call different methods on it.
        when (link.type) {
            Link.Types.ExternalLink -> WebLinks().openExternalLink(dep_injection)
            Link.Types.ExternMap -> WebLinks().openExternalMap(dep_injection)
            Link.Types.InternPopup -> InternPopop(dep_injection).run()
            Link.Types.InternActionLink -> InternAction().openInternAction(dep_injection)
            Link.Types.InternCallback -> openInternCallback(dep_injection)
            Link.Types.ScrollToGroupLink -> InternAction().scrollToGroupLink(dep_injection)
            Link.Types.InternForwardLink -> openInternForward(dep_injection)
            Link.Types.InternLink -> openInternLink(dep_injection)
            Link.Types.InternLoadLink -> openInternLoadLink(dep_injection)
            Link.Types.InternLoadMore -> openInternLoadMoreLink(dep_injection)
            Link.Types.InternMapsLink -> openInternMaps(dep_injection)
            Link.Types.InternReactionEditorLink -> EiInternReaction.openPopup(dep_injection)
            Link.Types.InternNative -> openInternNative(dep_injection)
            Link.Types.InternPdfLink -> WebLinks().openExternalPdfLink(dep_injection)
            Link.Types.WebLink -> WebLinks().openUrlInBrowser(dep_injection)
            Link.Types.InternPhotoLink -> openPhotos(dep_injection)
            Link.Types.InternSearchLink -> openInternSearch(dep_injection)
            Link.Types.InternSubmitLink -> openInternSubmit(dep_injection)
            Link.Types.InternChainSubmit -> openInternChainSubmit(dep_injection)
            Link.Types.InternTabLink -> openInternTab(dep_injection)
            Link.Types.InternUploadLink -> openInternUpload(dep_injection)
            Link.Types.InternVideoLink -> openVideo(dep_injection)
            Link.Types.AdyenPaymentLink -> AdyenPaymentLink(dep_injection).run()
            Link.Types.InternPageTab -> openInternPageTab(dep_injection)
            Link.Types.InternSequenceLink -> openInternSequenceLink(dep_injection)
            Link.Types.InternWidgetLink -> openInternWidget(dep_injection)
            Link.Types.InternWidgetDelete -> openInternWidgetDelete(dep_injection)
            Link.Types.ContactPicker -> openContactPicker(dep_injection)
            Link.Types.ContactSyncLink -> openContactSyncLink(dep_injection)
            Link.Types.MailToLink -> WebLinks().openMail(dep_injection)
            Link.Types.MultiLink -> openMultiLink(dep_injection)
            Link.Types.ScanLink -> InternScanAction.openInternScan(dep_injection, false)
            Link.Types.ScanLinkQR -> InternScanAction.openInternScan(dep_injection, true)
            Link.Types.SetValueLink -> openSetValue(dep_injection)
            Link.Types.ShareText -> ShareActions().openInternFacebookShare(dep_injection)
            Link.Types.ExternalShareLink -> ShareActions().openShareLink(dep_injection)
            Link.Types.TelephoneLink -> WebLinks().openPhone(dep_injection)
            Link.Types.InternUpdateTabBadge -> updateTabBadge(dep_injection)
            Link.Types.WhatsAppLink -> WebLinks().openWhatsApp(dep_injection)
            Link.Types.ShareAppInvite -> ShareActions().openInternFacebookAppInvite(dep_injection)
            Link.Types.InternChangeVisibility -> openInternChangeVisibilty(dep_injection)
            Link.Types.TestLoopLink -> TestHelperClass.openTestLoop(dep_injection)
            // Only logs; handleOnDone is not called, so a sequence does not advance past this
            // link.
            Link.Types.NoActionLink -> AlmaLog.d("No action to: ${link.url}")
            Link.Types.InternAlert -> EventInsight().handleInternAlert(dep_injection)
            Link.Types.InternNoteEditor -> EventInsight().handleInternNoteEditor(dep_injection)
            Link.Types.InternChooseTags -> ChooseTagsAction().handleInternChooseTags(dep_injection)
            else -> {
                // A type without its own branch still works if the link implements
                // SelfContainedLinkInterface and runs itself; otherwise the click does nothing
                // except log an error.
                if (link is SelfContainedLinkInterface) {
                    link.run(dep_injection)
                } else {
                    AlmaLog.e(Exception("Unknown link type $link"))
                }
            }
        }
    }

    /**
     * Finishes a click: the link is asked to continue its sequence with the same widget, fragment
     * and activity, and only then may the page close.
     */
    fun handleOnDone(dep_injection: DepInjection) {
        dep_injection.link.handleNextSequence(dep_injection.option_widget, dep_injection.page_fragment, dep_injection.activity)

        // The page closes only when the fragment is flagged shouldCloseAfterClick and the activity
        // is a MainActivity; on any other activity the flag has no effect.
        if (dep_injection.page_fragment.shouldCloseAfterClick) {
            if (dep_injection.activity is MainActivity) {
                dep_injection.activity.onBackOfAction()
            }
        }
    }

    private fun openInternPageTab(dep_injection: DepInjection) {
        // The link url holds the tab position, with 0 given as the default.
        val position = dep_injection.link.url.saveTransformToInt(0)

        dep_injection.page_fragment.openInPageTab(position)
        handleOnDone(dep_injection)
    }

    /**
     * Turns the link's items into a chain in which each item points to the one after it, then
     * starts the chain at the parent link.
     */
    private fun openInternSequenceLink(dep_injection: DepInjection) {
        val link = dep_injection.link

        // Chain every item to the item that follows it
        for ((i, item) in link.link_items.withIndex()) {
            // For items A, B and C this sets A to B, B to C and C to null, because getOrNull
            // returns null past the end of the list.
            item.next_link_in_sequence = link.link_items.getOrNull(i + 1)

            AlmaLog.d("$i assemble link ${item.full_url} -> ${item.next_link_in_sequence?.full_url}")
        }

        // The parent link points to the first item; with no items it points to a no-action link,
        // so the chain still has a target.
        link.next_link_in_sequence = link.link_items.firstOrNull() ?: Link.createNoActionLink()
        // Invoked only after every item has been linked.
        ActionHandlerOpenInternSequenceLinkClosure2.invoke(link, 0)
        handleOnDone(dep_injection)
    }

    private fun openInternChangeVisibilty(dep_injection: DepInjection) {
        val link = dep_injection.link
        val page_fragment = dep_injection.page_fragment

        // Nothing happens without a BASE page or without visibility groups, and this handler never
        // calls handleOnDone itself.
        page_fragment.getPage(PageFragment.PageType.BASE)?.let { base_page ->
            link.intern_visibilty_groups?.forEachKeyValue(ActionHandlerOpenInternChangeVisibiltyClosure(base_page, page_fragment, dep_injection))
        }
    }

    private fun updateTabBadge(dep_injection: DepInjection) {
        val link = dep_injection.link
        val activity = dep_injection.activity

        if (activity is MainActivity) {
            // The url must parse as an Int tab index; a non-numeric url skips the badge update but
            // handleOnDone still runs.
            link.url.toIntOrNull()?.let { activity.setTabBadge(it, dep_injection.link.badge) }
        }

        handleOnDone(dep_injection)
    }

    private fun openMultiLink(dep_injection: DepInjection) {

        val link = dep_injection.link
        val activity = dep_injection.activity
        val option_widget = dep_injection.option_widget

        // Each multi-link item becomes a dialog entry, and the item's link is given the item's
        // title, which changes the link object the multi-link holds.
        val items = link.items
                .map { simple_multi_link_item -> Dialogmaker.DialogItems(simple_multi_link_item.title, (simple_multi_link_item.link.also { it.title = simple_multi_link_item.title }), simple_multi_link_item.icon) }

        option_widget?.let {
            // Only an InputLinkWidget supplies a previous value; any other widget, or a null
            // value, starts the dialog with an empty string.
            val last_value = (option_widget as? InputLinkWidget)?.value ?: ""
            // The dialog needs a widget to write into, so without one nothing is shown, yet
            // handleOnDone still runs.
            Dialogmaker(option_widget, items, link.title, last_value, activity).show()
        }

        handleOnDone(dep_injection)
    }

    private fun openSetValue(dep_injection: DepInjection) {
        val link = dep_injection.link
        val option_widget = dep_injection.option_widget

        // The shown value is the title when it is not blank, otherwise the url; the stored value
        // is always the url. A link with a blank title and url "42" gives ("42", "42").
        option_widget?.updateValue(if (link.title.isNotBlank()) link.title else link.url, link.url)

        handleOnDone(dep_injection)
    }

    /**
     * Load an object with a new layout on top of the screen
     */
    private fun openInternLoadLink(dep_injection: DepInjection) {
        val link = dep_injection.link
        val activity = dep_injection.activity
        val page_fragment = dep_injection.page_fragment

        // The current page's form data is sent along with the GET request.
        val data = getFormDataFromPageFragment(page_fragment)

        // handleOnDone is not called here; whatever follows the response is left to the closure.
        RestClient.defaultConnection.get(link, data, true, callback = ActionHandlerOpenInternLoadLinkClosure(page_fragment, dep_injection, activity))
    }

    private fun openInternLoadMoreLink(dep_injection: DepInjection) {
        val link = dep_injection.link
        val activity = dep_injection.activity
        val page_fragment = dep_injection.page_fragment

        val data = getFormDataFromPageFragment(page_fragment)

        // Same request as openInternLoadLink, but the response goes to the load-more closure.
        RestClient.defaultConnection.get(link, data, true, callback = ActionHandlerOpenInternLoadMoreLinkClosure(page_fragment, dep_injection, activity))
    }

    /**
     * Reload an instance of the PageFragment with a new link
     */
    private fun openInternForward(dep_injection: DepInjection) {
        val link = dep_injection.link
        val page_fragment = dep_injection.page_fragment

        // The same fragment is reused: its old widgets are cleared first, then it loads the link
        // with default LoadSettings, and no new fragment is pushed.
        page_fragment.removeOldWidgets()
        page_fragment.loadPage(link, PageFragment.LoadSettings())

        handleOnDone(dep_injection)
    }

    /**
     * This opens native apps
     */
    private fun openInternNative(dep_injection: DepInjection) {
        val link = dep_injection.link
        val activity = dep_injection.activity

        // Only the exact url "wieowie" opens a native screen; any other url does nothing here, but
        // handleOnDone still runs.
        if (link.url == "wieowie")
            activity.startActivity(Intent(activity, Wieowie::class.java))

        handleOnDone(dep_injection)
    }

    private fun openContactPicker(dep_injection: DepInjection) {
        val link = dep_injection.link
        val activity = dep_injection.activity
        val option_widget = dep_injection.option_widget

        val intent = Intent(activity, ContactPickerActivity::class.java)
        intent.putExtra("submit_name", link.submit_name)
        // The picker is given the nested link, or a no-action link when there is none.
        intent.putLink(link.link ?: Link.createNoActionLink())
        // This link type requires a widget; a null widget throws here before the activity starts.
        intent.putWidget(option_widget!!)

        activity.startActivity(intent)

        handleOnDone(dep_injection)
    }

    private fun openContactSyncLink(dep_injection: DepInjection) {
        val link = dep_injection.link
        val activity = dep_injection.activity

        val sync_object = SyncObject()
        sync_object.run(activity, link)

        handleOnDone(dep_injection)
    }

    /**
     * Pushes or replaces a new PageFragment for the link. Unlike most handlers, it never calls
     * handleOnDone.
     */
    private fun openInternLink(dep_injection: DepInjection) {
        val link = dep_injection.link
        val activity = dep_injection.activity
        val page_fragment = dep_injection.page_fragment

        if (activity is MainActivity) {

            val big_fragment_manager = activity.bigFragmentManager

            // Only the fragment on top of the stack may open a page, so a tap from a page
            // underneath is ignored.
            if (!big_fragment_manager.isSameAsStackTop(page_fragment)) {
                AlmaLog.d("Blocked a request another page on the same stack")
                return
            }

            val new_page_fragment = PageFragment.newInstance(activity, page_fragment.partOfTab)

            // The close flag moves to the new fragment, so a later click there is what closes it
            // through handleOnDone.
            if (link.closeAfterClick) {
                new_page_fragment.shouldCloseAfterClick = true
            }

            val args = Bundle()
            args.putLink(link)
            new_page_fragment.arguments = args
            // "bottom" gives a slide from the bottom; any other value, including none, gives a
            // fade.
            val animation = if (link.transition == "bottom") BigFragmentManager.Animation.SLIDE_BOTTOM else BigFragmentManager.Animation.FADE

            // The page is replaced only when the link is flagged top-from-navigation and either
            // the app is eventinsight or the top-left menu is on; every other case pushes. A null
            // authenticationResult counts as no top-left menu because of the == true check.
            if (AppController.is_eventinsight() || (activity.authenticationResult?.topLeftMenu == true)) {

                if (link.isTopFromNavigation) {
                    big_fragment_manager.replace(new_page_fragment, animation)
                } else {
                    big_fragment_manager.push(new_page_fragment, animation)
                }
            } else {
                big_fragment_manager.push(new_page_fragment, animation)
            }
        } else {
            AlmaLog.e(Exception("Intern link not on the MainActivity"))
        }
    }

    private fun openInternCallback(dep_injection: DepInjection) {
        val link = dep_injection.link
        val page_fragment = dep_injection.page_fragment
        val option_widget = dep_injection.option_widget

        // A callback needs a widget; without one it only logs an error. The widget's own form data
        // is added after the page's data.
        if (option_widget != null) {
            val data = getFormDataFromPageFragment(page_fragment)

            data.putAll(option_widget.formData())
            RestClient.defaultConnection.post(link, data, ActionHandlerOpenInternCallbackClosure(option_widget, dep_injection, page_fragment))
        } else {
            AlmaLog.e(java.lang.Exception("openInternCallback without a widget"))
        }
    }

    private fun openInternWidget(dep_injection: DepInjection) {

        val link = dep_injection.link
        val activity = dep_injection.activity
        val page_fragment = dep_injection.page_fragment
        val option_widget = dep_injection.option_widget

        // The progress dialog is shown before the widget check, so the no-widget branch has to
        // dismiss it; on the request path the closure receives it.
        val progress_dialog = ProgressDialog.show(activity, null, activity.getString(R.string.app_loading))

        if (option_widget != null) {
            val data = getFormDataFromPageFragment(page_fragment)
            RestClient.defaultConnection.post(link, data, ActionHandlerOpenInternWidgetClosure(progress_dialog, page_fragment, option_widget, activity, dep_injection))
        } else {
            progress_dialog?.safeDismiss()
            AlmaLog.e(Exception("openInternWidget without a widget"))
        }
    }

    private fun openInternWidgetDelete(dep_injection: DepInjection) {

        val link = dep_injection.link
        val activity = dep_injection.activity
        val page_fragment = dep_injection.page_fragment
        val option_widget = dep_injection.option_widget

        // Requires a widget; only a widget whose parent is a WidgetGroup can be deleted.
        if (option_widget!!.parent is WidgetGroup) {
            val page = page_fragment.getPage(PageFragment.PageType.INPAGE)
            val base_page = page_fragment.getPage(PageFragment.PageType.BASE)
            val groups: List<List<Widget>>

            AlmaLog.d("Deleting widget ${option_widget.widgetType} ")
            // The INPAGE page is preferred over BASE. The widget is removed from every group and
            // the page is redrawn before the server is called. Without either page, groups is
            // empty.
            if (page != null) {
                groups = page.groups.map { g -> g.deleteWidget(option_widget) }
                page_fragment.applyPartialPage(page)
            } else if (base_page != null) {
                groups = base_page.groups.map { g -> g.deleteWidget(option_widget) }
                page_fragment.applyPage(base_page)
            } else
                groups = listOf()

            // Built from the fragment and the per-group deletion results, then handed to the
            // delete callback.
            val check = ActionHandlerOpenInternWidgetDeleteClosure(page_fragment, groups)

            // The DELETE request carries an empty FormData, not the page's form data.
            RestClient.defaultConnection.delete(link, FormData(), ActionHandlerOpenInternWidgetDeleteClosure2(page_fragment, check, activity, dep_injection))
        } else {
            AlmaLog.d("No widget group found")
        }
    }

    private fun openInternChainSubmit(dep_injection: DepInjection) {
        val link = dep_injection.link
        val activity = dep_injection.activity
        val page_fragment = dep_injection.page_fragment
        // The dialog is shown before the stack check, which is why the blocked path has to dismiss
        // it.
        val progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.app_submit_form))
        val data = FormData()

        // The top-of-stack check applies only on a MainActivity; on any other activity the submit
        // always proceeds.
        if (activity is MainActivity && !activity.bigFragmentManager.isSameAsStackTop(page_fragment)) {
            AlmaLog.d("Blocked a request another page on the same stack")
            progressDialog?.safeDismiss()
            return
        } else {
            // Page and widget data go in first and the link's fixed parameters after them.
            data.putAll(getFormDataFromPageFragment(page_fragment))
            data.putAll(link.parameters)
            RestClient.defaultConnection.post(link, data, ActionHandlerOpenInternChainSubmitClosure(progressDialog, activity, page_fragment, link, dep_injection))
        }
    }

    private fun openInternSubmit(dep_injection: DepInjection) {
        val link = dep_injection.link
        val activity = dep_injection.activity
        val page_fragment = dep_injection.page_fragment

        // The dialog is handed to the closure, which handles the response.
        val progress_dialog = ProgressDialog.show(activity, null, activity.getString(R.string.app_submit_form))

        val data = getFormDataFromPageFragment(page_fragment)
        data.putAll(link.parameters)

        // Sent with session handling, and the response goes to the submit closure.
        RestClient.defaultConnection.postWithSession(link, data, ActionHandlerOpenInternSubmitClosure(progress_dialog, page_fragment, activity, dep_injection))
    }

    /**
     * Returns true, after starting a new MainActivity from the response, only when the response
     * has a "session" object that is either accepted as new by the session manager or carries the
     * token already stored; otherwise it returns false and starts nothing.
     */
    internal fun handleTokenSet(response: JSONObject, activity: Activity): Boolean {

        if (response.has("session")) {
            val session_manager = SessionManager.getInstance()
            // postWithSession has stored the session already: a session that is the stored one is new as well
            if (session_manager.handleSessionObject(response.getJSONObject("session")) || session_manager.getToken() == response.getJSONObject("session").optString("token")) {
                MainActivity.startNewMainActivity(activity, AuthenticationResult(response, null))
                return true
            }
        }
        return false
    }

    /**
     * Collects request data: the page's form data first, if the fragment has a page, then each
     * active widget's form data in list order. Without a page, only the widgets contribute.
     */
    private fun getFormDataFromPageFragment(page_fragment: PageFragment): FormData {

        val data = FormData()

        page_fragment.getPage()?.let {
            val page_form_data = it.formData()
            data.putAll(page_form_data)
        }

        val active_widgets = page_fragment.currentActiveWidgets

        //Add the forms data into the request
        active_widgets.forEach { data.putAll(it.formData()) }

        return data
    }

    /**
     * This handles the Search function
     */
    private fun openInternSearch(dep_injection: DepInjection) {
        val link = dep_injection.link
        val activity = dep_injection.activity
        val page_fragment = dep_injection.page_fragment

        // The new fragment gets both the link and the closest node, which is the tapped widget or
        // else the current page.
        if (activity is MainActivity) {
            val big_fragment_manager = activity.bigFragmentManager

            if (!big_fragment_manager.isSameAsStackTop(page_fragment)) {
                AlmaLog.d("Blocked a request another page on the same stack")
            } else {
                val new_page_fragment = PageFragment.newInstance(activity, page_fragment.partOfTab)

                val args = Bundle()
                args.putLink(link)
                args.putParentNode(dep_injection.getClosestNode())
                new_page_fragment.arguments = args
                big_fragment_manager.push(new_page_fragment, BigFragmentManager.Animation.FADE)
            }
        } else {
            AlmaLog.e(Exception("Intern link not on the MainActivity"))
        }

        // Runs even when the request was blocked or the activity is not a MainActivity, unlike
        // openInternLink.
        handleOnDone(dep_injection)
    }

    /**
     * This opens a map window
     */
    private fun openInternMaps(dep_injection: DepInjection) {

        val link = dep_injection.link
        val activity = dep_injection.activity

        val intent = Intent(activity, MapsActivity::class.java)
        // The map screen receives full_url, while the video handler uses the bare url.
        intent.putExtra("map", link.full_url)
        activity.startActivity(intent)

        handleOnDone(dep_injection)
    }

    /**
     * This shows a video
     */
    private fun openVideo(dep_injection: DepInjection) {

        val link = dep_injection.link
        val activity = dep_injection.activity

        val intent = Intent(activity, VideoActivity::class.java)
        // Playback is given position 0 and the link's url.
        intent.putExtra("position", 0)
        intent.putExtra("url", link.url)
        activity.startActivity(intent)

        handleOnDone(dep_injection)
    }

    private fun openPhotos(dep_injection: DepInjection) {

        val link = dep_injection.link
        val activity = dep_injection.activity

        // The url lists images separated by "|": "a.jpg|b.jpg" opens a gallery of two, and a url
        // without "|" opens one.
        MediaServerUtil.openGallery(activity, link.url.split("|"))

        handleOnDone(dep_injection)
    }

    private fun openInternUpload(dep_injection: DepInjection) {
        val link = dep_injection.link
        val page_fragment = dep_injection.page_fragment

        // The picker is started from the fragment for one image, so the result comes back to the
        // fragment under REQUEST_CODE_PICKER.
        ImagePicker.create(page_fragment)
                .single()
                .folderMode(true)
                .limit(1)
                .start(PageFragment.REQUEST_CODE_PICKER)

        // The fragment keeps the link's upload target for the image that comes back from the
        // picker.
        page_fragment.uploadUrlForImages = link.image_upload

        handleOnDone(dep_injection)
    }

    private fun openInternTab(dep_injection: DepInjection) {
        val link = dep_injection.link
        val page_fragment = dep_injection.page_fragment
        // A non-integer url falls back to tab 0: "2" gives 2, and "x" gives 0.
        val tab_index = try {
            link.url.toInt()
        } catch (e: Exception) {
            0
        }

        // The tab switch waits until the fragment has an activity, while handleOnDone runs right
        // away.
        page_fragment.onActivityAvailable(ActionHandlerOpenInternTabClosure(tab_index))
        handleOnDone(dep_injection)
    }

    /**
     * Data class that carries the four values of one click to every handler and closure.
     */
    data class DepInjection(val option_widget: Widget?, val link: Link, val page_fragment: PageFragment, val activity: Activity) {
        fun getClosestNode(): Node {
            // Prefers the tapped widget and falls back to the current page; with neither, the !!
            // throws.
            return option_widget ?: page_fragment.getPage()!!
        }
        /**
         * The JvmName keeps this getter from clashing on the JVM with the getClosestNode function,
         * which would otherwise share its name.
         */
        @get:JvmName("closestNodeProperty") val closestNode: Node get() = getClosestNode()
    }
}

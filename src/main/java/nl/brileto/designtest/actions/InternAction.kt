/*
 * Dispatches an in-app action link by matching its URL string and running the first branch that
 * applies. Chat URIs turn their query parameters into credentials and open a user chat, a group
 * chat or the app list. Fixed keywords log out, offer an update, go back, close stacks or popups,
 * refresh, or scroll to the top. Prefixed URLs select a tab or blink the widgets of a named group.
 * Every input comes from the DepInjection passed in, and ActionHandler.handleOnDone runs after
 * every branch, including the unknown-URL error; scrollToGroupLink is a separate entry that
 * smooth-scrolls to a group.
 */
package nl.brileto.designtest.actions

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.LoginActivity
import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.extensions.openUrlExternalWithIntent
import nl.brileto.designtest.support.WidgetScrollAdapter
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.DialogManager

/**
 * Holds no fields, so each call depends only on the DepInjection it receives.
 */
class InternAction {
    /**
     * Branches are tested top to bottom and the first match wins. Only the chat check trims the
     * URL and tests a prefix, so "chatroom" takes the chat branch, while the keyword checks need
     * an exact match: " logout" with a space ends in the error branch.
     */
    fun openInternAction(dep: ActionHandler.DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment

        when {
            link.url.trim().startsWith("chat") -> {
                val uri = Uri.parse(link.url)
                // Missing login parameters become empty strings, so ChatAuthentication always
                // receives five non-null values.
                val loginUserId = uri.getQueryParameter("login_user_id") ?: ""
                val loginEmail = uri.getQueryParameter("login_email") ?: ""
                val loginPassword = uri.getQueryParameter("login_password") ?: ""
                val loginImage = uri.getQueryParameter("login_image") ?: ""
                val loginDisplay = uri.getQueryParameter("login_display") ?: ""

                val auth =
                        ChatAction.ChatAuthentication(
                                loginUserId,
                                loginEmail,
                                loginPassword,
                                loginImage,
                                loginDisplay
                        )

                when {
                    // A missing target_user_id becomes an empty string, while a missing display
                    // name falls back to a fixed placeholder text.
                    uri.getQueryParameter("type") == "user" -> {
                        ChatAction()
                                .openSpecificChat(
                                        dep.activity,
                                        ChatAction.SpecificChat(
                                                auth,
                                                uri.getQueryParameter("target_user_id") ?: "",
                                                uri.getQueryParameter("target_display_name")
                                                        ?: "No Display Name given"
                                        )
                                )
                    }
                    uri.getQueryParameter("type") == "group" -> {
                        // target_users is split on semicolons: "a;b" gives [a, b], and a missing
                        // parameter gives [""], a single empty entry rather than an empty list.
                        val users =
                                (uri.getQueryParameter("target_users") ?: "").split(";").toTypedArray()
                        // The group is always opened on Channel.TEST, whatever the URI contains.
                        val resource = ChatAction.Channel.TEST

                        // target_name and target_group_id are passed through possibly null, unlike
                        // target_image, which defaults to empty.
                        ChatAction()
                                .openGroup(
                                        dep.activity,
                                        ChatAction.SpecificGroup(
                                                auth,
                                                users.toList(),
                                                resource,
                                                uri.getQueryParameter("target_name"),
                                                uri.getQueryParameter("target_group_id"),
                                                uri.getQueryParameter("target_image") ?: ""
                                        )
                                )
                    }
                    else -> {
                        // Any other type, including a missing one, opens the app list with only
                        // the credentials.
                        ChatAction().openAllApps(dep.activity, auth)
                    }
                }
            }
            link.url == "logout" -> {
                // The session is dropped before the login screen starts.
                SessionManager.getInstance()
                        .forgetSession()

                val intent = Intent(activity, LoginActivity::class.java)
                // CLEAR_TASK only works together with NEW_TASK; the pair empties the current task,
                // so back cannot return to screens from the ended session.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
            }
            link.url == "update" -> {

                val dl = AlertDialog.Builder(activity)
                // The deny button has a null listener, so it only dismisses the dialog.
                dl.setTitle(activity.getString(R.string.app_outdated_app_title))
                        .setMessage(activity.getString(R.string.app_outdated_app_text))
                        .setNegativeButton(activity.getString(R.string.app_alert_deny_text), null)
                        .setPositiveButton(
                                activity.getString(R.string.app_alert_confirm_text),
                                { dialog, which ->
                                    try {
                                        // The store-app URI is tried first; if that call throws
                                        // ActivityNotFoundException, the web store page is opened
                                        // instead. An exception from the fallback call is not
                                        // caught.
                                        activity.openUrlExternalWithIntent(
                                                "market://details?id=nl.eventinsight.app708"
                                        )
                                    } catch (exception: ActivityNotFoundException) {
                                        activity.openUrlExternalWithIntent(
                                                "https://play.google.com/store/apps/details?id=nl.eventinsight.app708"
                                        )
                                    }
                                }
                        )
                        .create()
                        .show()
            }
            link.url == "back" -> {
                // Only a MainActivity reacts; any other activity does nothing here, but
                // handleOnDone still runs.
                if (activity is MainActivity) {
                    activity.onBackOfAction()
                }
            }
            link.url == "stack-close" -> {
                if (activity is MainActivity) {
                    activity.bigFragmentManager
                            .closeStack()
                }
            }
            link.url == "popup-close" -> {
                DialogManager.closeIfBottomSheet()
            }
            link.url == "refresh" -> {
                page_fragment.refreshPage()
            }
            link.url == "scroll-to-top" -> {
                // Runs once the fragment has an activity and root view, then jumps to position 0
                // without animating.
                page_fragment.onActivityAvailable { activity, viewRoot ->
                    val recview = viewRoot.findViewById<RecyclerView>(R.id.my_recycler_view)
                    recview.scrollToPosition(0)

                }
            }
            link.url == "slow-back" -> {
                // Handler() binds to the calling thread's looper, and the back press fires 800 ms
                // later, after handleOnDone has already run.
                Handler().postDelayed( {
                    activity.onBackPressed()
                }, 800)
            }
            link.url.startsWith("opentab_", true) -> {
                // The index stays 0 when parsing fails: "opentab_2" selects 2, while "opentab_x"
                // logs the error and selects 0. The prefix test ignores case but replace does not,
                // so "OpenTab_2" also selects 0.
                var index = 0

                try {
                    index = link.url.replace("opentab_", "").toInt()
                } catch (e: Exception) {
                    AlmaLog.e(e)
                }

                // The index is stored before the base page is fetched. If no page is loaded, an
                // error dialog is shown and the new index remains set.
                page_fragment.selectedTabGroup = index
                val page = page_fragment.getPage(PageFragment.PageType.BASE)

                if (page != null) {
                    page_fragment.applyPage(page)
                } else {
                    val error = activity.getString(R.string.app_error_data_not_loaded)
                    page_fragment.showErrorDialogFromString(error)
                }
            }
            link.url.startsWith("gotogroup_", true) -> {
                // As with opentab_, replace is case-sensitive, so a differently cased prefix
                // leaves it in the group name and nothing matches.
                val group = link.url.replace("gotogroup_", "")
                // Posting delays the search until after the current message, so it sees the widget
                // list as it is once handleOnDone has returned.
                Handler().post {
                    val itemsToBlink = page_fragment.currentActiveWidgets.filter { it.scroll_name == group }
                    itemsToBlink.forEach {


                        // Each matching view fades to 0.3 alpha over 750 ms and then back to full.
                        // play(show).after(hide) orders the two, so one blink takes 1.5 s.
                        val hideAnimator = ObjectAnimator.ofFloat(it.view, "alpha", 1f, 0.3f)
                        hideAnimator.duration = 750;

                        val showAnimator = ObjectAnimator.ofFloat(it.view, "alpha", 0.3f, 1f)
                        showAnimator.duration = 750;

                        val animatorSet = AnimatorSet()
                        animatorSet.play( showAnimator ).after( hideAnimator )
                        animatorSet.start()
                    }

                }

            }
            else -> {
                // Unknown links are reported with their raw URL instead of being ignored.
                page_fragment.showErrorDialogFromString("Action Link type ${link.url} not implemented")
            }
        }

        // Runs after every branch, even those whose real work is posted or delayed.
        ActionHandler.handleOnDone(dep)
    }

    /**
     * Treats the whole link URL as a group identifier. Unlike openInternAction, it never calls
     * ActionHandler.handleOnDone.
     */
    fun scrollToGroupLink(dependencies: ActionHandler.DepInjection) {
        val link = dependencies.link
        val page_fragment = dependencies.page_fragment

        page_fragment.onActivityAvailable { activity, viewRoot ->
            val getIndexOfGroup = WidgetScrollAdapter.filterHiddenObjects(
                    page_fragment.currentActiveWidgets
            ).indexOfFirst { it.groupIdentifier == link.url }
            AlmaLog.d("Scroll to position = $getIndexOfGroup with identifier ${link.url}")

            // indexOfFirst gives -1 when no widget matches, so nothing scrolls and only the log
            // line records the attempt.
            if (getIndexOfGroup >= 0) {
                val smoothScroller = object : LinearSmoothScroller(dependencies.activity) {
                    // SNAP_TO_START puts the target item at the top of the list rather than
                    // scrolling only far enough to show it.
                    protected override fun getVerticalSnapPreference(): Int {
                        return LinearSmoothScroller.SNAP_TO_START
                    }
                }
                smoothScroller.targetPosition = getIndexOfGroup

                val recview = viewRoot.findViewById<RecyclerView>(R.id.my_recycler_view)
                // With no layout manager attached, the scroll is skipped without any error.
                recview.layoutManager?.startSmoothScroll(smoothScroller)
            }
        }
    }
}

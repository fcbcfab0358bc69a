/*
 * Opens a QR scanner and, when it returns a scanned value, builds a link carrying that value as
 * parameter "q", opens it, then reports the action as done.
 */
package nl.brileto.designtest.actions

import android.app.Activity
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.activities.EIQRScanner
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AlmaLog

object  InternScanAction {
    fun openInternScan(dep: ActionHandler.DepInjection, is_qrcode: Boolean) {
        val link: Link = dep.link
        val activity: Activity = dep.activity
        val page_fragment: PageFragment = dep.page_fragment
        // The callback uses the link's submitLink if set; otherwise it uses the url, prefixed with
        // "intern-link:" when it has no colon, so "abc" becomes "intern-link:abc".
        EIQRScanner.startQRScanner(activity, EIQRScanner.QR_BROADCAST_SCAN_CODE, { cnts ->
            val new_link = link?.submitLink
                ?: if (link.url.contains(':', true)) Link.applyString(link.url) else Link.applyString("intern-link:" + link.url)
            new_link.parameters.put("q", cnts)
            AlmaLog.d(new_link.toString())

            // The page fragment navigates when option_widget is null or openLink returns null.
            dep.option_widget?.openLink(new_link)?:run {
                page_fragment.widgetRequestsNavigationToLinkWithoutWidget(new_link, true)
            }
            // This runs inside the callback, so it only runs after a scan result arrives.
            ActionHandler.handleOnDone(dep)
        })
    }
}

/*
 * Runs three share actions, each reading its values from dep.link and dep.activity and ending by
 * calling ActionHandler.handleOnDone(dep). One is a Facebook app invite, one a Facebook link
 * share, and one a plain-text ACTION_SEND, which can be aimed at a single package and falls back
 * to that package's store page when it isn't installed.
 */
package nl.brileto.designtest.actions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.facebook.share.model.AppInviteContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.AppInviteDialog
import com.facebook.share.widget.ShareDialog
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.openUrlExternalWithIntent
import nl.brileto.designtest.utilities.AlmaLog

class ShareActions {

     fun openInternFacebookAppInvite(dep: ActionHandler.DepInjection) {
        val link = dep.link
        val activity = dep.activity

        val url = link.site_url
        val ppp = link.image_url
        // When the invite dialog can't be shown, a toast is shown instead; handleOnDone runs
        // either way.
        if (AppInviteDialog.canShow()) {
            val content = AppInviteContent.Builder()
                .setApplinkUrl(url)
                .setPreviewImageUrl(ppp)
                .build()
            AppInviteDialog.show(activity, content)
        } else {
            Toast.makeText(activity, "The facebook invate page was not able to be loaded", Toast.LENGTH_LONG).show()
        }
        ActionHandler.handleOnDone(dep)
    }

    fun openInternFacebookShare(dep: ActionHandler.DepInjection){
        val link = dep.link
        val page_fragment = dep.page_fragment

        // Base share link
        var content = ShareLinkContent.Builder()
        // Each field is set only when non-empty, so absent values never reach Uri.parse or the
        // builder.
        if (!link.image_url.isNullOrEmpty()) {
            content = content.setImageUrl(Uri.parse(link.image_url))
        }
        if (!link.url.isNullOrEmpty()) {
            content = content.setContentUrl(Uri.parse(link.url))
        }
        if (!link.content_title.isNullOrEmpty()) {
            content = content.setContentTitle(link.content_title)
        }
        if (!link.content_description.isNullOrEmpty()) {
            content = content.setContentDescription(link.content_description)
        }
        // AUTOMATIC leaves the choice of dialog mode to the Facebook SDK.
        ShareDialog(dep.activity).show(content.build(), ShareDialog.Mode.AUTOMATIC)
        ActionHandler.handleOnDone(dep)
    }

    fun openShareLink(dep: ActionHandler.DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment

        val send_int = Intent()
        send_int.action = Intent.ACTION_SEND;
        send_int.putExtra(Intent.EXTRA_TEXT, link.message)
        send_int.type = "text/plain"

        // With a package set, the intent goes straight to that app. Without one, a chooser titled
        // app_share is shown.
        if(!link.filter_package.isNullOrBlank()){
            send_int.setPackage(link.filter_package)
        }
        try{
            activity.startActivity(if (link.filter_package.isNullOrBlank()) Intent.createChooser(send_int, activity.getString(R.string.app_share)) else send_int);
        }catch (e: android.content.ActivityNotFoundException){
            if (!link.filter_package.isNullOrBlank()) {
                try {
                    activity.openUrlExternalWithIntent("market://details?id=${link.filter_package}")
                } catch (error: android.content.ActivityNotFoundException) {
                    activity.openUrlExternalWithIntent("https://play.google.com/store/apps/details?id=${link.filter_package}")
                }
            }else{
                // Without a package, no installed app accepts text/plain, so an error dialog is
                // shown on the page.
                val title = activity.getString(R.string.app_no_application_found_title)
                page_fragment.showErrorDialogFromString(title)
            }
        }catch(e: Exception){
            // Any other failure is only logged, and handleOnDone still runs.
            AlmaLog.e(e)
        }
        ActionHandler.handleOnDone(dep)
    }
}

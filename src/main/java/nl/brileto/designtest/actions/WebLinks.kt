/*
 * Turns a link chosen through ActionHandler into an outside view: a Google Maps search, an
 * external URL or PDF, an in-app custom tab, a mail chooser, a WhatsApp share or the phone dialer.
 * Each method reads the link and activity from the same DepInjection, tries to start its intent,
 * and ends by calling ActionHandler.handleOnDone with that dep. Where a launch failure is caught,
 * it is turned into a fallback or a message, so the done call is still reached.
 */
package nl.brileto.designtest.actions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent

import com.thefinestartist.finestwebview.FinestWebView

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.isDestroyedBackwardCompat
import nl.brileto.designtest.extensions.openPdfExternalWithIntent
import nl.brileto.designtest.extensions.openUrlExternalWithIntent
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

class WebLinks {

    fun openExternalMap(dep: ActionHandler.DepInjection) {

        val link: Link = dep.link
        val activity: Activity = dep.activity

        val url_raw = link.url
        // The link URL is decoded first because appendQueryParameter encodes it again: "Main%20St"
        // becomes "Main St" and is sent as "Main%20St", not "Main%2520St". Below API 19 the
        // deprecated overload decodes with the platform default charset.
        val url: String = if (Build.VERSION.SDK_INT >= 19) {
            URLDecoder.decode(url_raw, StandardCharsets.UTF_8.name())
        } else {
            @Suppress("DEPRECATION")
            URLDecoder.decode(url_raw)
        }

        val builder = Uri.Builder()
                .scheme("http")
                .authority("maps.google.com")
                .appendPath("maps")
                .appendQueryParameter("q", url)

        val GeoUri = builder.build().toString()

        AlmaLog.d("Maps URI " + GeoUri)


        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(GeoUri))
        // Pinning the Maps activity makes startActivity throw ActivityNotFoundException when that
        // app is missing. The same URI is then opened through openUrlExternalWithIntent, and the
        // toast appears only if that also fails.
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity")
        try {
            activity.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            try {
                activity.openUrlExternalWithIntent(GeoUri)
            } catch (e2: ActivityNotFoundException) {
                Toast.makeText(activity, "Please install a google maps application", Toast.LENGTH_LONG)
                        .show()
            }

        }

        ActionHandler.handleOnDone(dep)

    }

    fun openExternalLink(dep: ActionHandler.DepInjection) {

        val link = dep.link
        val activity = dep.activity

        try {
            // Opens link.url, while the fallback opens link.full_url. openUrlInBrowser calls
            // handleOnDone itself, so on this path the call below is a second one.
            activity.openUrlExternalWithIntent(link.url)
        } catch (exception: Exception) {
            AlmaLog.e(exception)
            openUrlInBrowser(dep)
        }

        ActionHandler.handleOnDone(dep)
    }

    fun openExternalPdfLink(dep: ActionHandler.DepInjection) {

        val appendix = dep.link
        val activity = dep.activity

        activity.openPdfExternalWithIntent(appendix.url)

        ActionHandler.handleOnDone(dep)
    }


    fun openUrlInBrowser(dep: ActionHandler.DepInjection) {

        val link = dep.link
        val activity = dep.activity

        // A destroyed activity cannot start the custom tab, so that case only logs and shows a
        // toast.
        if (!activity.isDestroyedBackwardCompat() ) {
            AlmaLog.d("Opening new internal linklink " + link +
                    " " + link.full_url)
            try {
                val builder = CustomTabsIntent.Builder()

                // Toolbar colors follow the closest node. toInt narrows each value to the Int
                // color that the builder takes.
                val background_color = AppColor.backgroundColor(dep.closestNode)
                val text_color = AppColor.textColor(dep.closestNode)

                builder.setToolbarColor(background_color.toInt())
                builder.setSecondaryToolbarColor(text_color.toInt())
                val customTabsIntent = builder.build()
                customTabsIntent.launchUrl(activity, Uri.parse(link.full_url))

            } catch (exception: Exception) {
                // Any failure while building or launching the custom tab opens the same full_url
                // in FinestWebView.
                AlmaLog.e(Exception("Fallback to older internal webbrowser"))
                FinestWebView.Builder(activity).show(link.full_url)
            }

        } else {
            val exception = Exception(
                    "The web browser could not be started because the activity is not available anymore. url: " + link.full_url)
            AlmaLog.e(exception)
            Toast.makeText(activity,
                    R.string.app_no_application_found_title,
                    Toast.LENGTH_LONG).show()
        }

        ActionHandler.handleOnDone(dep)
    }


    fun openMail(dep: ActionHandler.DepInjection) {

        val link = dep.link
        val activity = dep.activity

        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps, and fromParts encodes
        // the address as the scheme-specific part. No exception is caught here.
        val i = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", link.url, null))
        activity.startActivity(Intent.createChooser(i, "Stuur mail"))
        ActionHandler.handleOnDone(dep)
    }

    fun openWhatsApp(dep: ActionHandler.DepInjection) {

        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment


        val intent = Intent(Intent.ACTION_SEND)

        // The link URL is sent as the abid value, and setPackage limits delivery to WhatsApp. If
        // WhatsApp is absent, the page fragment shows an error dialog.
        intent.setDataAndType(Uri.fromParts("whatsapp", "//send?abid=" + link.url, null), "text/plain")

        intent.setPackage("com.whatsapp")
        try {
            activity.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            page_fragment.showErrorDialogFromString("WhatsApp is niet geinstalleerd.")
        }

        ActionHandler.handleOnDone(dep)
    }


    fun openPhone(dep: ActionHandler.DepInjection) {

        val link = dep.link
        val activity = dep.activity

        val intent = Intent(Intent.ACTION_DIAL)
        // ACTION_DIAL only fills in the number in the dialer and does not place the call.
        intent.data = Uri.fromParts("tel", link.url, null)
        try {
            activity.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            Toast.makeText(activity,
                    R.string.app_no_application_found_title,
                    Toast.LENGTH_LONG).show()
        }
        ActionHandler.handleOnDone(dep)
    }

}

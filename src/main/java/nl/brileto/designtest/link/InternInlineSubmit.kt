/*
 * Runs a link that posts the current page's form data inline. It shows a progress dialog that
 * can't be cancelled, merges the page and widget form values with the link's own parameters, and
 * posts them on the default REST connection. On success the progress dialog gives way to an alert
 * popup built from the response: message, icon, colour and an optional follow-up link. On failure
 * the progress dialog shows the error and closes after two seconds. Both paths broadcast
 * REQUEST_FINALIZED, and ActionHandler.handleOnDone runs when the visible dialog is dismissed.
 */
package nl.brileto.designtest.link

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.getTruthy
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircle
import nl.brileto.designtest.extensions.setRoundedBackground
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class InternInlineSubmit(json: JSONObject) : Link(json), SelfContainedLinkInterface
{
    override fun run(dep: ActionHandler.DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment

        DialogManager.closeIfBottomSheet()

        val progress_dialog = ProgressDialog(activity)
        progress_dialog.isIndeterminate = true
        progress_dialog.setMessage(link.text)
        // Back and outside touches can't close it, so only the request callbacks below dismiss it.
        progress_dialog.setCancelable(false)
        progress_dialog.setCanceledOnTouchOutside(false)
        progress_dialog.show()

        val params = getFormDataFromPageFragment(page_fragment)
        // This log is written before link.parameters are merged, so it shows only the collected
        // form values.
        AlmaLog.d("Parameters: $link $params")
        // The link's own parameters are added last, after the page and widget values.
        params.putAll(link.parameters)

        RestClient.defaultConnection.post(link, params, object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                progress_dialog.dismiss()
                val text = response.toString(2)
                AlmaLog.d(text)
                val dialog = Dialog(activity)
                val default_message = activity.getString(R.string.app_loading_intern_inline_submit)
                val message = response.getStringWithDefault("message",default_message)
                val icon = response.optIcon("icon","md-check")
                val wait_time = response.optInt("wait_time",3000).toLong()
                // Three states: null when the response has no "succes" key, otherwise its truthy
                // value with false as the fallback. null means auto-close and a black default
                // colour.
                val success = if (response.has("succes")) response.getTruthy("succes", false) else null
                // A "color" in the response overrides the default picked from success. For
                // example, succes false with no color gives classi_red.
                var color: AppColor = response.optColor("color",
                        when (success) {
                            null -> AppColor.black()
                            true -> AppColor.classi_green
                            false -> AppColor.classi_red
                        })

                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                val view = activity.inflate(R.layout.classi_alert_popup)
                view.findViewById<FrameLayout>(R.id.top_icon_holder).setColoredCircle(color)
                view.findViewById<ImageHolder>(R.id.top_icon).setIcon(icon,40,AppColor.white())
                view.findViewById<TextView>(R.id.subtitle).text = message

                val title = response.getStringWithDefault("title", "")
                var ignore_actions = false

                // A blank or missing title hides the title view, so only the subtitle message is
                // shown.
                if (title.isNotBlank()) {
                    view.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                    dialog.setTitle(title)
                    view.findViewById<TextView>(R.id.title).text = title
                } else {
                    view.findViewById<TextView>(R.id.title).visibility = View.GONE
                }

                // Both buttons start hidden, and only the succes branches below make them visible
                // again.
                view.findViewById<FrameLayout>(R.id.firstbutton).visibility = View.GONE
                view.findViewById<FrameLayout>(R.id.secondbutton).visibility = View.GONE

                // check for optional next steps
                if (success != null) {
                    // Three cases follow: a defined follow-up link gives two buttons, succes true
                    // without a link auto-closes, and succes false without a link gets only a
                    // close button.
                    view.findViewById<FrameLayout>(R.id.firstbutton).setRoundedBackground(color, null, 1, 10f)
                    view.findViewById<FrameLayout>(R.id.secondbutton).setRoundedBackground(color, null, 1, 10f)

                    val link_title = response.getStringWithDefault("link_title","")

                    // A failure also vibrates for 500 ms, using VibrationEffect on API 26 and up
                    // and the older call below that.
                    if (success == false) {
                        val v = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else {
                            @Suppress("DEPRECATION")
                            v.vibrate(500)
                        }
                    }

                    val link = response.optLink("link")

                    if (link.isDefined()) {
                        view.findViewById<FrameLayout>(R.id.firstbutton).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.firstbutton_title).setText(link_title)
                        view.findViewById<FrameLayout>(R.id.firstbutton).setOnClickListener {
                            // This is set before dismiss so that the dismiss listener skips the
                            // response's optional action when the user follows the link instead.
                            ignore_actions = true
                            dialog.dismiss()
                            // If dep.option_widget is null, the popup just closes and no link
                            // opens.
                            dep.option_widget?.openLink(link)

                        }
                        view.findViewById<FrameLayout>(R.id.secondbutton).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.secondbutton_title).setText(activity.getText(R.string.app_close))
                        view.findViewById<FrameLayout>(R.id.secondbutton).setOnClickListener {
                            dialog.dismiss()
                        }

                    } else if (success == true) {
                        // wait_time defaults to 3000 ms. For example, "wait_time": 1500 closes the
                        // popup 1.5 s after this is posted, unless the user closes it first.
                        Handler().postDelayed({ dialog.dismiss() }, wait_time)
                    } else {
                        view.findViewById<FrameLayout>(R.id.secondbutton).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.secondbutton_title).setText(activity.getText(R.string.app_close))
                        view.findViewById<FrameLayout>(R.id.secondbutton).setOnClickListener {
                            dialog.dismiss()
                        }
                    }
                }
                else
                {
                    // Without a "succes" key no buttons are shown, and the popup closes on its own
                    // after wait_time.
                    Handler().postDelayed({ dialog.dismiss() }, wait_time)
                }


                dialog.setContentView(view)
                // Timers, buttons, back and outside touches all end here, so every close path
                // reports completion through handleOnDone.
                dialog.setOnDismissListener {
                    ActionHandler.handleOnDone(dep)
                    if (!ignore_actions) {
                        page_fragment.handleOptionalActionFromJson(response)
                    }
                }

                // The broadcast goes out before the popup is shown, while the response is still
                // being presented.
                page_fragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from inline submit"))
                dialog.show()
                // Runs after show() to stretch the popup window to full width with wrap-content
                // height.
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            // The progress dialog stays up and is reused to show the friendly error text, or a
            // generic unknown-error string when there is none.
            override fun fail(error: Exception) {
                val message = AlmaLog.printFriendlyError(error)
                if (message != null) {
                    progress_dialog.setMessage(message)
                } else {
                    progress_dialog.setMessage(activity.getString(R.string.app_error_unknown))
                }
                // Network errors are shown to the user but not logged as errors.
                if (!AlmaLog.isNetworkError(error)) {
                    AlmaLog.e(error)
                }
                Handler().postDelayed({ progress_dialog.dismiss() }, 2000)
                // This listener is attached after the 2 s timer is posted but before the timer
                // fires, so handleOnDone still runs when the timer dismisses the dialog.
                progress_dialog.setOnDismissListener {
                    ActionHandler.handleOnDone(dep)
                }
                page_fragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from inline submit"))
            }
        })
    }

    // Builds the form data in two steps: first the page's own values, skipped when getPage returns
    // null, then each currently active widget's values in list order.
    private fun getFormDataFromPageFragment(page_fragment: PageFragment): FormData {
        val data = FormData()
        val page = page_fragment.getPage()
        if (page != null) {
            data.putAll(page.formData())
        }
        page_fragment.currentActiveWidgets.forEach {
            data.putAll(it.formData())
        }
        return data
    }
}

/*
 * Shows one event row built from the parsed JSON data: start and end times, title, subtitle, a
 * coloured line and a star toggle. The star's state lives in submitValue as "none", "inactive" or
 * "active", starting from data.starType. Tapping the star flips the state, redraws and opens the
 * star link. A later callback message sets the state from the returned result. formData sends the
 * state as "true" or "false".
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiEventWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class EiEventWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureEiEventWidget(obj)

    /**
     * Any value other than the three handled in configureView leaves the star holder's visibility
     * as the layout sets it.
     */
    var submitValue: String = data.starType

    override fun viewResourceIdentifier(): Int {
        return R.layout.ei_event_widget
    }

    override fun configureView(view: View) {
        preloadLink(data.link)
        view.setOnClickListener { openLink(data.link) }

        view.findViewById<TextView>(R.id.start_time).text = data.startTime
        view.findViewById<TextView>(R.id.end_time).text = data.endTime

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.sub_title).text = data.subtitle

        // When data.color is null the line uses the app's base colour instead.
        val color = data.color ?: AppColor.baseColor(this)

        view.findViewById<View>(R.id.line).setBackgroundColor(color.toInt())

        // This default icon stays only when submitValue matches none of the branches below;
        // "inactive" and "active" replace it at size 30.
        view.findViewById<ImageHolder>(R.id.star).setIcon("md_star", 20, AppColor.baseColor(this))

        when(submitValue) {
            "none" -> {
                view.findViewById<FrameLayout>(R.id.star_holder).setIsVisibleBool(false)
            }
            "inactive" -> {
                view.findViewById<FrameLayout>(R.id.star_holder).setIsVisibleBool(true)
                view.findViewById<ImageHolder>(R.id.star).setIcon("md_star_outline", 30, AppColor.textColor(this))
            }
            "active" -> {
                view.findViewById<FrameLayout>(R.id.star_holder).setIsVisibleBool(true)
                view.findViewById<ImageHolder>(R.id.star).setIcon("md_star", 30, AppColor.contrastColor(this))
            }
        }
        view.findViewById<FrameLayout>(R.id.star_holder).setOnClickListener {
            if(data.starLink.isDefined) {

                // The toggle happens before the link opens, so the star updates at once; from
                // "none" or any other value it goes to "active".
                submitValue = if (submitValue == "active") "inactive" else "active"
                request_redraw()

                openLink(data.starLink)
            }
        }

    }

    override val submitName: String
            get() = data.starSubmitName

    override fun formData(): FormData {
        val data = super.formData()
        // Only "active" gives "true"; "none" and "inactive" both give "false".
        data.put(this.data.starSubmitName, if(submitValue == "active") "true" else "false")
        return data
    }

    override fun onMessage(message: WidgetMessage) {
        // Respond to new values
        if(message.type == WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK && message.parameters["submit_name"] == submitName) {

            // An error takes priority over a result, and each case shows a long toast.
            val errorMessage = message.parameters["error"] as? String
            val result = message.parameters["result"] as? JSONObject

            if(errorMessage != null) {
                Toast.makeText(view?.context, errorMessage, Toast.LENGTH_LONG).show()
            } else if(result == null) {
                Toast.makeText(view?.context, "No Result", Toast.LENGTH_LONG).show()
            } else {
                AlmaLog.d(result.toString() + " && " + result.optBoolean(data.starSubmitName))
                // getBoolean throws a JSONException if the key is missing or not a boolean, while
                // optBoolean in the log line above returns false instead.
                submitValue = if (result.getBoolean(data.starSubmitName)) "active" else "inactive"

                request_redraw()
            }
        }

        // The base handler also gets every message, whether or not it matched.
        super.onMessage(message)
    }

}

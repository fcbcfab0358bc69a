/*
 * Shows one button whose title comes from the JSON data and whose tap opens data.link, which is
 * also returned for preloading. When data.needsValidation is set and the delegate reports an
 * invalid widget, the title and background are drawn at half alpha and taps do nothing.
 * Validator-update messages are compared with lastState so that a redraw is requested only when
 * that invalid state flips.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiButtonWidget
import nl.brileto.designtest.extensions.setAppColor
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class ClassiButtonWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiButtonWidget(obj)

    /**
     * Starts as null, so the first validator update always differs from it and always triggers a
     * redraw.
     */
    private var lastState: Boolean? = null

    override fun onPreloading(): List<Link> {
        return listOf<Link>(data.link)
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_button_widget;
    }

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title

        // The delegate is only consulted when validation is needed, and the !! throws if no
        // delegate has been set.
        if(data.needsValidation && delegate!!.thereIsAnInvalidWidget()){
            view.findViewById<TextView>(R.id.title).setAppTextColor(AppColor.textColor(this).setAlpha(0.5))
            view.setAppColor(AppColor.backgroundColor(this).setAlpha(0.5))
            // The empty listener replaces any openLink listener left by an earlier configureView
            // call on this view, so taps are ignored while disabled.
            view.setOnClickListener() {}
        } else {
            view.findViewById<TextView>(R.id.title)
                .setAppTextColor(AppColor.textColor(this))
            view.setAppColor(AppColor.backgroundColor(this))
            view.setOnClickListener { openLink(data.link) }
        }
    }

    override fun onMessage(message: WidgetMessage) {
        if((message.type == WidgetMessage.Type.VALIDATORUPDATE) && data.needsValidation) {
            // The same delegate check as in configureView, so the redraw brings the view in line
            // with the new state.
            val currentState = delegate!!.thereIsAnInvalidWidget()
            if(lastState!=currentState) {
                lastState = currentState
                request_redraw()
            }
        }
    }
}

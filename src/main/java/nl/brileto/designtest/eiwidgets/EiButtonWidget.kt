/*
 * Shows a rounded button whose enabled look can depend on other widgets being valid. configureView
 * picks colors from the theme, then draws either a half-alpha disabled button that ignores taps or
 * a rippled button that opens the link. onMessage watches validator updates and requests a redraw
 * only when the invalid state flips. onPreloading also reports the link for preloading.
 */
package nl.brileto.designtest.eiwidgets

import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiButtonWidget
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setRippleWithDrawable
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class EiButtonWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent)
{
    val data = DataStructureEiButtonWidget(obj)

    override fun onPreloading(): List<Link> = listOf(data.link)

    override fun configureView(view: View)
    {
        preloadLink(data.link)

        view.findViewById<TextView>(R.id.text).text = data.title
        view.findViewById<TextView>(R.id.text).setWidgetStyle(data.title_style(this))
        val PFC: AppColor
        val TC1: AppColor
        // Only the exact string "dark" selects the contrast fill with white text; any other value
        // gives a near-white fill with the theme text color.
        if (data.theme == "dark")
        {
            PFC = AppColor.contrastColor(this)
            TC1 = AppColor.white()
        }
        else
        {
            PFC = AppColor.white().makeDarker(-0.05f)
            TC1 = AppColor.textColor(this)
        }
        // RoundRectShape takes eight radii, one x/y pair per corner; setting all to 20.0f rounds
        // every corner equally.
        val radii = FloatArray(8)
        for (i in radii.indices) radii[i] = 20.0f

        // The condition short-circuits, so delegate is read only when needsValidation is true, and
        // it must then be non-null because !! throws otherwise.
        if (data.needsValidation && delegate!!.thereIsAnInvalidWidget())
        {
            // Disabled look and no action while some widget is still invalid
            view.setOnClickListener {}

            val circle = ShapeDrawable(RoundRectShape(radii, null, null))
            circle.paint.color = (PFC.halfAlpha()).toInt()
            view.findViewById<LinearLayout>(R.id.button).background = circle

            view.setBackgroundColor(AppColor.backgroundColor(this).toInt())
            view.findViewById<TextView>(R.id.text).setTextColor(TC1.halfAlpha().toInt())
            // Returning early keeps the enabled styling below from overriding the disabled look.
            return
        }

        val circle = ShapeDrawable(RoundRectShape(radii, null, null))
        circle.paint.color = PFC.toInt()
        // The ripple uses the inverse of the fill color.
        view.findViewById<LinearLayout>(R.id.button).setRippleWithDrawable(circle, PFC.inverseColor())
        view.setOnClickListener {
            openLink(data.link)
        }

        if (data.link.isDefined) view.setRipple(this) else view.setBackgroundColor(AppColor.backgroundColor(this).toInt())
        view.findViewById<TextView>(R.id.text).setTextColor(TC1.toInt())
    }

    /**
     * Starts as null, so the first validator update always differs from it and triggers a redraw.
     */
    private var lastState: Boolean? = null
    override fun onMessage(message: WidgetMessage)
    {
        if (message.type == WidgetMessage.Type.VALIDATORUPDATE && data.needsValidation) {
            val state =delegate!!.thereIsAnInvalidWidget()
            // Redraws happen only on a change; two updates in a row that both report an invalid
            // widget cause just one redraw.
            if (lastState != state) {
                lastState =state
                request_redraw()
            }
        }
    }

    override fun viewResourceIdentifier(): Int = R.layout.ei_button_widget
}

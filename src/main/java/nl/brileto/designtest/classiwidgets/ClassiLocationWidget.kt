/*
 * Renders a location card with a header, a title, an image, two text lines and a static map of
 * data.location. Tapping anywhere on the card opens data.link, which is preloaded first.
 * createMapsUrl builds the map image address from fixed query parameters and adds an API key from
 * the manifest when the widget's activity is an Activity.
 */
package nl.brileto.designtest.classiwidgets

import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiLocationWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiLocationWidget (val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    override fun viewResourceIdentifier(): Int { return R.layout.classi_location_widget }
    val data = DataStructureClassiLocationWidget(obj)

    override fun configureView(view: View) {

        view.findViewById<TextView>(R.id.header).text = data.header
        // The header color comes from the app's header color and not from a widget style.
        view.findViewById<TextView>(R.id.header).textColor = AppColor.headerTextColor(this).toInt()

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        (view.findViewById(R.id.image) as ImageHolder).setImage(data.image)

        view.findViewById<TextView>(R.id.line1).text = data.line1
        view.findViewById<TextView>(R.id.line1).setWidgetStyle(data.line1_style(this))

        view.findViewById<TextView>(R.id.line2).text = data.line2
        view.findViewById<TextView>(R.id.line2).setWidgetStyle(data.line2_style(this))

        this.preloadLink(data.link)
        // Unlike the key-value row, this listener is set without checking whether the link is
        // defined.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@ClassiLocationWidget.openLink(data.link)
            }
        })

        (view.findViewById(R.id.location) as ImageHolder).setImage(createMapsUrl(data.location))
    }

    /**
     * Fixed parameters give a blue, large marker at the center, scale 2, zoom 16 and a 480x300
     * image. For location "52.37,4.89", center is "52.37,4.89" and markers is
     * "color:blue,size:large|52.37,4.89" before query encoding.
     */
    private fun createMapsUrl(location: String): String {
        var data = FormData()
        data.put("center", location)
        data.put("scale", "2")
        data.put("markers", "color:blue,size:large|" + location)
        data.put("zoom", "16")
        data.put("size", "480x300")

        // The Maps API key is read from the application's manifest meta-data
        try {
            val activity = this@ClassiLocationWidget.activity
            // If the activity is not an Activity or has no meta-data, the key parameter is left
            // out. A NameNotFoundException is swallowed, so a URL is still returned.
            if (activity is Activity) {
                val ai = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
                if (ai.metaData != null) {
                    val key = ai.metaData.getString("com.google.android.maps.v2.API_KEY")
                    data.put("key", key)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {

        }

        // The query string is built from every entry put into the FormData above.
        return "https://maps.googleapis.com/maps/api/staticmap?" + RestClient.queryStringFromHashmap(data)
    }
}

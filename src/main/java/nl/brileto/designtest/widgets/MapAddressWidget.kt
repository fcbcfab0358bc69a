/*
 * Shows a configured address on a map inside a LinearLayout row. configureView clears the row,
 * builds a MapView sized by the "size" setting and, once the map is ready, makes map, marker and
 * info-window clicks open the configured link. The address parts are joined into one Geocoder
 * query on a background thread, and the first match is posted back to place a titled marker and
 * zoom in. Errors in either stage are logged and leave the map without a marker.
 */
package nl.brileto.designtest.widgets

import android.location.Geocoder
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog

import android.location.Address
import org.json.JSONObject

/**
 * Widget that displays a map on an address
 *
 * @param obj JSON configuration
 * @param parent Parent node
 * @constructor Widget
 */
class MapAddressWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun isSelectable(): Boolean = true

    override fun viewResourceIdentifier() = R.layout.map_address_widget

    //The JSON fields
    private val title: String = obj.getStringWithDefault("title", "")
    private val link: Link = obj.optLink("link")

    //The address paramaters
    private val street: String = obj.getStringWithDefault("street", "")
    /**
     * Each address part defaults to empty, leaving only its separators in the query; with no
     * street or house number, postcal code 1234AB, city City and country Country, the query
     * becomes " ,1234AB, City, Country".
     */
    private val houseNumber: String = obj.getStringWithDefault("houseNumber", "")
    private val postcalCode: String = obj.getStringWithDefault("postcalCode", "")
    private val city: String = obj.getStringWithDefault("city", "")
    private val country: String = obj.getStringWithDefault("country", "")

    //Size enum in config
    private val size: String = obj.getStringWithDefault("size", "")

    /**
     * Configure the view item
     *
     * @param view View to configure
     */
    override fun configureView(view: View) {
        // Any other view type is left as it is, with no map added.
        if (view is LinearLayout) {
            // Clearing first keeps a reconfigured row from holding more than one map.
            view.removeAllViews()

            //Prepare the mapview item
            val mapView = MapView(view.context).apply {
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, view.context.convertDpToPixel(150f))
            }

            preloadLink(link)

            //Set the size according to the size it gets from the config
            val height: Float = when (size) {
                "large" -> 400f
                "square" -> 300f
                else -> 200f
            }
            // Replaces the 150dp params set above: "large" gives 400dp, "square" 300dp, and any
            // other value, including empty, 200dp, converted to pixels.
            mapView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, view.context.convertDpToPixel(height))

            // The callback runs once the map is ready; the outer try covers setup errors,
            // including a null widget view in the Geocoder line.
            mapView.getMapAsync {
                try {
                    //Hide the map toolbar
                    it.uiSettings.isMapToolbarEnabled = false

                    //Set a click open link listener
                    it.setOnMapClickListener { openLink(link) }
                    it.setOnMarkerClickListener {
                        openLink(link)
                        // Returning true consumes the marker click, so the map's default marker
                        // behaviour does not run.
                        true
                    }
                    it.setOnInfoWindowClickListener {
                        openLink(link)
                    }

                    //Try to get the location
                    val gc = Geocoder(this@MapAddressWidget.view!!.context)
                    val map = it
                    // getFromLocationName blocks, so it runs on a plain thread, and the map is
                    // only changed inside mapView.post, on the view's thread.
                    Thread {
                        try {
                            val addresses: List<Address> = gc.getFromLocationName(street + " " + houseNumber + "," + postcalCode + ", " + city + ", " + country, 1)
                            mapView.post {
                                // With no match the map keeps its default camera and gets no
                                // marker.
                                if (addresses.size > 0) {
                                    //An address is found, show this on a map
                                    val address = addresses[0]

                                    map.mapType = GoogleMap.MAP_TYPE_NORMAL

                                    //Add a marker item containing the title
                                    val location = LatLng(address.latitude, address.longitude)
                                    map.addMarker(MarkerOptions()
                                            .title(title)
                                            .position(location)).showInfoWindow()
                                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16f))
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            AlmaLog.e(e)
                        }
                    }.start()
                } catch (e: Exception) {
                    e.printStackTrace()
                    AlmaLog.e(e)
                }
            }

            view.addView(mapView)
            // MapView needs its lifecycle forwarded; onCreate with an empty Bundle, then onResume,
            // lets it start drawing.
            mapView.onCreate(Bundle())
            mapView.onResume()
        }
    }
}

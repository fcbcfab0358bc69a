/*
 * Shows points read from JSON both as Google Maps markers and as a list ordered through a
 * comparator over each point's distance from a configured center. Points are parsed when the
 * widget is built. configureView then forwards lifecycle calls to the MapView and, inside the
 * async map callback, sets up the map UI, fills the list and wires two buttons that switch between
 * map and list. After the map has loaded, markers are added with the point's index as their
 * snippet, and the info window and click handlers use that index to find the point again.
 */
package nl.brileto.designtest.widgets

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import kotlinx.android.synthetic.main.municipality_location_item.view.*
import kotlinx.android.synthetic.main.municipality_location_widget.view.*

import kotlin.math.pow

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class MunicipalityLocationWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    /**
     * Holds one entry of the "points" array, with Dutch fallback texts where a key is missing.
     */
    class Point(json: JSONObject) {
        val title = json.getStringWithDefault("title", "Fout bij het laden")
        val image = json.getStringWithDefault("image", "")
        /**
         * This reads the same "cat_icon" key as category_icon, only with a different fallback;
         * this value becomes the marker bitmap.
         */
        val icon = json.getStringWithDefault("cat_icon", "md-pin")
        val clickformore = json.getStringWithDefault("click_for_more", "Klik voor meer info.")
        val link = json.optLink("link")
        val category = json.getStringWithDefault("cat_name", "Onbekend")
        val category_icon = json.getStringWithDefault("cat_icon", "md-question-answer")
        val color = json.getStringWithDefault("color", "#FF0000")
        /**
         * JSONObject.optDouble yields NaN for a missing or non-numeric key, so such a point gets
         * NaN coordinates instead of an exception.
         */
        val latlng = LatLng(json.optDouble("location_lat"), json.optDouble("location_lng"))
    }

    /**
     * The list index of each point is later stored in a marker snippet, so this order must not
     * change after the markers are added.
     */
    val points = obj.getJSONObjectArray("points").map { Point(it) }
    /**
     * Set to true once the map callback has run through.
     */
    var isReload = false
    val view_type = obj.getStringWithDefault("type", "mapview")
    /**
     * A fresh empty Bundle, so MapView.onCreate always starts without restored state.
     */
    val savedInstanceState = Bundle()

    override fun viewResourceIdentifier(): Int {
        return R.layout.municipality_location_widget
    }

    /**
     * MapView only delivers its map after onCreate, and it draws only while resumed, so both calls
     * come before getMapAsync.
     */
    override fun configureView(view: View) {
        view.mapView.onCreate(savedInstanceState)
        view.mapView.onResume()
        view.mapView.getMapAsync { map ->
            if (map == null) {
                Toast.makeText(view.context, "Geen Google maps beschikbaar", Toast.LENGTH_LONG).show()
                view.item_list_scroll.visibility = View.VISIBLE
                view.mapView.alpha = 0.3f
                return@getMapAsync
            }
            // The my-location layer is turned on only if either fine or coarse location permission
            // is already granted.
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.isMyLocationEnabled = true
            }
            val uiSettings = map.uiSettings
            uiSettings.isMyLocationButtonEnabled = true
            uiSettings.isMapToolbarEnabled = true
            uiSettings.setAllGesturesEnabled(true)
            uiSettings.isZoomControlsEnabled = true
            uiSettings.isCompassEnabled = true
            map.mapType = GoogleMap.MAP_TYPE_NORMAL
            uiSettings.isMyLocationButtonEnabled = false
            // getDouble throws JSONException if either center key is missing.
            val center = LatLng(obj.getDouble("center_latitude"), obj.getDouble("center_longitude"))
            drawpoints(view.item_list, center, points)
            val showMapAction = {
                view.item_list_scroll.visibility = View.GONE
                view.mapView.alpha =  1.0f
            }
            val showListAction = {
                view.item_list_scroll.visibility = View.VISIBLE
                view.mapView.alpha = 0.3f
            }
            // A type of "mapview" or "map", or an absent type, shows the map; any other value
            // shows the list over a dimmed map.
            if (view_type in listOf("mapview", "map")) {
                showMapAction()
            } else {
                showListAction()
            }
            view.map_btn.setOnClickListener {
                showMapAction()
            }
            view.list_btn.setOnClickListener {
                showListAction()
            }
            // Markers and camera are set only after the map has finished loading.
            map.setOnMapLoadedCallback {
                val vc = view.context
                setMarkersAndMoveCamera(map, vc)
            }
            // A missing Play Services install is logged, not rethrown.
            try {
                MapsInitializer.initialize(view.context)
            } catch (e: GooglePlayServicesNotAvailableException) {
                AlmaLog.e(e)
            }
            isReload = true
        }
    }

    /**
     * Rebuilds the list from scratch, so calling it again does not add duplicate rows.
     */
    fun drawpoints(list: LinearLayout, center: LatLng, points: List<Point>) {
        list.removeAllViews()
        // Distances are kilometres times 1000, truncated to whole metres, e.g. 1.2345 km becomes
        // 1234. In a sorted set, pairs that the comparator ranks as equal are kept only once.
        val items = points.map { Pair((distance(center, it.latlng) * 1000).toInt(), it) }.toSortedSet(MunicipalityLocationWidgetDrawpointsClosure)
        items.forEach { (distance, point) ->
            activity?.let { activity ->
                val view = activity.inflate(R.layout.municipality_location_item)
                view.titleView.text = point.title
                view.category.text = point.category
                view.distance.text = convertToKmString(distance)
                view.imageView.setImage(point.image)
                view.category_icon.setImage(point.category_icon, colorWithName(Node.Colors.ContrastColor).toInt())
                view.setOnClickListener {
                    openLink(point.link)
                }
                list.addView(view)
            }
        }
    }

    private fun convertToKmString(distance: Int): String {
        // 1234 metres gives "(1.234 km)"; String.format uses the default locale, so the decimal
        // separator may be a comma.
        return "(%.3f km)".format(distance / 1000f)
    }

    fun setMarkersAndMoveCamera(map: GoogleMap, context: Context) {
        // The zoom falls back to 10 when "standard_zoom" is absent.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(obj.getDouble("center_latitude"), obj.getDouble("center_longitude")), obj.optInt("standard_zoom", 10).toFloat()))

        // The snippet stores the index into points as text; the info window adapter and click
        // listener parse it back.
        val options = points.mapIndexed { index, it ->
            MarkerOptions()
                .position(LatLng(it.latlng.latitude, it.latlng.longitude))
                .title(it.title)
                .snippet(index.toString())
                .icon(BitmapDescriptorFactory.fromBitmap(IconFactory.getBitmap(context, it.icon, 30, AppColor.red())))
        }

        options.forEach { map.addMarker(it) }

        map.setInfoWindowAdapter(
                object : GoogleMap.InfoWindowAdapter {
                    // Use default InfoWindow frame
                    override fun getInfoWindow(marker: Marker): View? {
                        // Returning null keeps the default window frame, and getInfoContents
                        // supplies only the inside.
                        return null
                    }
                    // Defines the contents of the InfoWindow
                    override fun getInfoContents(marker: Marker): View {
                        // The snippet holds the index of the point
                        val i = marker.snippet.toInt()
                        // This depends on the snippet being the index set in
                        // setMarkersAndMoveCamera; a marker added elsewhere without such a snippet
                        // would fail to parse.
                        val point = points[i]
                        val popupView = LayoutInflater.from(context)
                                .inflate(R.layout.municipality_location_infowidget, null)
                        popupView.findViewById<TextView>(R.id.infowindow_text).text = point.category
                        popupView.findViewById<TextView>(R.id.infowindow_title).text = point.title
                        popupView.findViewById<TextView>(R.id.infowindow_clickformore).text = point.clickformore
                        return popupView
                    }
                }
        )
        // Tapping the info window opens the same link as tapping the point's row in the list.
        map.setOnInfoWindowClickListener { m ->
            val i = m.snippet.toInt()
            val point = points[i]
            openLink(point.link)
        }
    }

    /**
     * Returns the great-circle distance in kilometres by the haversine formula. Example: (52, 5)
     * to (52, 6) gives a ≈ 2.89e-5, c ≈ 0.01075 and about 68.5 km.
     */
    fun distance(a: LatLng, b: LatLng): Double {
        val lat1 = a.latitude
        val lon1 = a.longitude
        val lat2 = b.latitude
        val lon2 = b.longitude
        val R = 6371 // Radius of the earth in km
        val dLat = Math.toRadians(lat2-lat1)
        val dLon = Math.toRadians(lon2-lon1)
        // a = sin(deltaphi / 2)^2 + cos(phi1) * cos(phi2) * sin(deltalambda / 2)^2
        // c = 2 * atan2(sqrt(a), sqrt(1 - a))
        // d = R * c
        val a = Math.sin(dLat/2).pow(2.0) + Math.sin(dLon/2).pow(2.0) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
        // atan2 of sqrt(a) and sqrt(1 − a) gives the central angle in radians; multiplied by R it
        // becomes kilometres.
        val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a))
        return R * c
    }
}

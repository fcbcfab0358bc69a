/*
 * Shows a Google map inside a widget described by a JSON object, with markers taken from its
 * "markers" array and polylines from its "routes" array. configureView requests the map
 * asynchronously and forwards the MapView lifecycle calls. onMapReady then fits the camera to the
 * markers, redraws every marker and route, turns on the UI controls and the marker-click listener,
 * and asks for fine location through Dexter. Clicking a marker opens a dialog with a directions
 * button and, when the point has a link, an info button. When updateEntities gets a current
 * location, each route is drawn from its point nearest that location, and a walking path to that
 * point is fetched from the Directions API through Volley and drawn as a separate polyline.
 */
package nl.brileto.designtest.widgets

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import nl.brileto.designtest.AppController
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.openUrlExternalWithIntent
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The markers are parsed once, when the object is built. obj is kept so that routes and padding
 * can be read again each time the map is drawn.
 */
open class MapsWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent), OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * One marker entry. Missing text fields fall back to the defaults shown here. Missing
     * coordinates come back from optDouble as NaN rather than throwing.
     */
    class Point(json: JSONObject) {
        /**
         * The title also serves as the key that onMarkerClick uses to find the Point behind a
         * clicked marker.
         */
        val title = json.getStringWithDefault("title", "Fout bij het laden")
        val description = json.getStringWithDefault("description", "")
        val image = json.getStringWithDefault("image", "")
        /**
         * When the icon stays at "md-pin", updateMarkers uses the map's default pin and the color
         * field has no effect.
         */
        val icon = json.getStringWithDefault("icon", "md-pin")
        val link = json.optLink("link")
        val color = json.optColor("color", AppColor.white())
        val latitude = json.optDouble("latitude")
        val longitude = json.optDouble("longitude")
    }

    var isReload = false

    /**
     * Both moveCameraToFit and updateMarkers read this list, so replacing it changes what the next
     * redraw shows.
     */
    var markers = obj.getJSONObjectArray("markers").map { Point(it) }

    /**
     * Every Point whose title equals the clicked marker's title opens its own dialog, so two
     * points with the same title give two dialogs. Returning true consumes the click, so the map
     * does not show its own info window or move the camera.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        for (item in markers) {
            // alert stays null until builder.show() assigns it below. The listeners capture this
            // variable, so by the time the user taps a button they see the dialog that is showing
            // and can dismiss it.
            var alert: AlertDialog? = null
            if (marker?.title == item.title) {
                val builder = AlertDialog.Builder(activity!!)
                val view = activity!!.inflate(R.layout.maps_custom_marker)
                view.findViewById<ImageHolder>(R.id.left_button).setIcon("md_gps_fixed", 30, AppColor.black())
                val title = view.findViewById<TextView>(R.id.title)
                title.text = item.title
                val description = view.findViewById<TextView>(R.id.description)
                description.text = item.description
                view.findViewById<ImageHolder>(R.id.left_button).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (alert != null) {
                            alert!!.dismiss()
                        }
                        // Opens external directions to this point's coordinates, for example
                        // daddr=52.1,4.3.
                        activity?.openUrlExternalWithIntent("http://maps.google.com/maps?daddr=" + item.latitude + "," + item.longitude)
                    }
                })
                // With a link, both the info button and the whole dialog view open it. Without
                // one, the button is set to GONE so it takes up no layout space.
                if (item.link.isDefined) {

                    view.findViewById<ImageHolder>(R.id.right_button).visibility = View.VISIBLE
                    view.findViewById<ImageHolder>(R.id.right_button).setIcon("md-info-outline", 30, AppColor.black())
                    view.findViewById<ImageHolder>(R.id.right_button).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (alert != null) {
                                alert!!.dismiss()
                            }
                            openLink(item.link)

                        }
                    })

                    view.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (alert != null) {
                                alert!!.dismiss()
                            }
                            openLink(item.link)
                        }
                    })

                } else {
                    view.findViewById<ImageHolder>(R.id.right_button).visibility = View.GONE
                }

                builder.setView(view)
                alert = builder.show()
            }
        }
        return true
    }

    /**
     * getMapAsync registers this object so that onMapReady runs later. onCreate with an empty
     * Bundle and onResume drive the MapView lifecycle, which it needs before it will render.
     */
    override fun configureView(view: View) {
        view.findViewById<MapView>(R.id.mapView).getMapAsync(this)
        view.findViewById<MapView>(R.id.mapView).onCreate(Bundle())
        view.findViewById<MapView>(R.id.mapView).onResume()
    }


    override fun viewResourceIdentifier(): Int {
        return R.layout.maps_widget
    }

    /**
     * Only logs the offered maximum size and schedules a redraw of the MapView. The widget lists
     * are not consulted.
     */
    override fun setRecyclerSize(maxWidth: Int, maxHeight: Int, before: List<Widget>, after: List<Widget>, view: View) {

        AlmaLog.d("$maxWidth $maxHeight ")
        view.findViewById<MapView>(R.id.mapView).postInvalidate()

    }

    /**
     * Builds bounds that cover every marker position and animates the camera to them, with the
     * JSON "padding" value as the pixel margin (default 10). The early return matters because
     * LatLngBounds.Builder.build() throws when no point was included.
     */
    fun moveCameraToFit(map: GoogleMap) {


        val builder = LatLngBounds.Builder()

        // This local list shadows the markers field for the rest of the method.
        val markers = markers.map { LatLng(it.latitude, it.longitude) }
        if (markers.isEmpty()) return

        markers.forEach {
            builder.include(it)
        }


        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), obj.optInt("padding", 10)), object : GoogleMap.CancelableCallback {
            override fun onFinish() {
            }

            override fun onCancel() {
            }
        })

    }

    /**
     * Any exception in this setup is caught by the outer try and logged. For example, a route
     * point without "lat" makes RoutePoint throw inside updateEntities, which skips every step
     * after it, including the UI settings, the click listener and the permission request.
     */
    override fun onMapReady(map: GoogleMap) {

        try {

            map.mapType = GoogleMap.MAP_TYPE_NORMAL

            moveCameraToFit(map)
            updateEntities(map, null)

            map.uiSettings.isCompassEnabled = true
            map.uiSettings.isZoomControlsEnabled = true
            map.uiSettings.isMapToolbarEnabled = true
            map.uiSettings.isMyLocationButtonEnabled = true

            map.setOnMarkerClickListener(this)


            // A new permission check starts only when Dexter has no request in progress. An
            // IllegalStateException from this block is logged on its own.
            try {
                if (!Dexter.isRequestOngoing()) {
                    Dexter.checkPermission(object : PermissionListener {
                        @SuppressLint("MissingPermission")
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            // The my-location layer is switched on only inside the grant callback.
                            // The lint suppression is there because lint cannot see that a
                            // permission check has already happened.
                            map.isMyLocationEnabled = true
                        }

                        override fun onPermissionDenied(response: PermissionDeniedResponse) {
                            // check for permanent denial of permission
                            AlmaLog.d("No permission maps")
                            // An ordinary denial is only logged. A permanent denial also tells the
                            // user, because the system will not ask again.
                            if (response.isPermanentlyDenied) {
                                Toast.makeText(activity, R.string.app_location_no_permission_description, Toast.LENGTH_LONG).show()
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(
                            permission: PermissionRequest,
                            token: PermissionToken?
                        ) {

                            AlmaLog.d("Maps: show rationale permission popup")

                            // Goes straight on to the system permission dialog without showing a
                            // rationale of its own.
                            if (token != null) token.continuePermissionRequest()
                        }
                    }, Manifest.permission.ACCESS_FINE_LOCATION)
                }
            } catch (e: IllegalStateException) {
                AlmaLog.e(e)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AlmaLog.e(e)

        }
    }

    /**
     * map.clear() removes all existing markers and polylines, so repeated calls do not stack
     * duplicates. A walking path that pathTo requests arrives asynchronously, after this method
     * returns.
     */
    fun updateEntities(map: GoogleMap, myLocation: LatLng?) {
        map.clear()

        updateMarkers(map)

        updateRoute(map, myLocation)

    }

    /**
     * Unlike Point, getDouble throws JSONException when lat or lng is missing.
     */
    class RoutePoint(obj: JSONObject) {
        val lat = obj.getDouble("lat")
        val lng = obj.getDouble("lng")
        val latlng = LatLng(lat, lng)
    }

    class Route(obj: JSONObject) {
        val points = obj.getJSONObjectArray("points").map { RoutePoint(it) }.toTypedArray()
    }

    /**
     * Given a location, each route starts at its point nearest that location, and a walking path
     * to that point is requested. Without a location, the whole route is drawn. Example: for
     * points A, B, C, D with C nearest, the polyline is C, D. A route with no points makes first()
     * throw NoSuchElementException.
     */
    private fun updateRoute(map: GoogleMap, latLng: LatLng?) {
        val routes = obj.getJSONObjectArray("routes").map { Route(it) }
        routes.forEach {
            var firstPoint: RoutePoint
            if (latLng != null) {
                var distance = Double.MAX_VALUE
                firstPoint = it.points.first()
                it.points.forEach { position ->
                    val d = distance(position.latlng, latLng);
                    // Because the comparison is strict, the earliest point wins when two points
                    // are equally near.
                    if (d < distance) {
                        firstPoint = position
                        distance = d
                    }
                }
                pathTo(map, latLng, firstPoint.latlng)
            } else {
                firstPoint = it.points.first()
            }
            val options = PolylineOptions().width(10f).color(Color.BLUE)
            // Draw the route starting from the point closest to the current location
            var first = false;
            it.points.forEach pointLatLng@{ position ->
                if (!first && position != firstPoint) return@pointLatLng
                first = true;
                options.add(position.latlng)
            }
            map.addPolyline(options)
        }
    }

    /**
     * Icons other than "md-pin" are rendered by IconFactory at size 30 in the point's color and
     * used as a custom bitmap marker.
     */
    private fun updateMarkers(map: GoogleMap) {
        for (item in markers) {
            val point = LatLng(item.latitude, item.longitude)

            val marker = if (item.icon != "md-pin") {

                val markerIcon = BitmapDescriptorFactory.fromBitmap(
                    IconFactory.getBitmap(
                        activity!!,
                        item.icon,
                        30,
                        item.color
                    )
                )

                MarkerOptions()
                    .position(point)
                    .title(item.title)
                    .snippet(item.description).icon(markerIcon)

            } else {
                MarkerOptions()
                    .position(point)
                    .title(item.title)
                    .snippet(item.description)
            }
            map.addMarker(marker)
        }
    }

    /**
     * Requests a walking route from start to end. From the first returned route, it adds the start
     * and end location of every step in every leg to one blue polyline. The path is therefore
     * drawn as straight segments between step endpoints, and the shared endpoints of consecutive
     * steps are added twice.
     */
    fun pathTo(map: GoogleMap, start: LatLng, end: LatLng) {

        // Turns any comma into a dot, so that the only comma in each coordinate pair is the
        // separator between latitude and longitude.
        fun convertLatLonString(str: Double): String {
            // The API expects a dot as decimal separator
            return ("" + str).replace(",", ".")
        }

        val origin = convertLatLonString(start.latitude) + "," + convertLatLonString(start.longitude)
        val destination = convertLatLonString(end.latitude) + "," + convertLatLonString(end.longitude)

        val directionsURL = "https://maps.googleapis.com/maps/api/directions/json?mode=walking&origin=$origin&" +
                "destination=$destination"

        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.GET, directionsURL, "",
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject) {
                    val routes = response.optJSONArray("routes")
                    // No routes, or a first route without legs, draws nothing and gives no
                    // message.
                    if (routes == null || routes.length() == 0) return
                    val legs = routes.optJSONObject(0)?.optJSONArray("legs") ?: return
                    val options = PolylineOptions().width(10f).color(Color.BLUE)
                    for (i in 0 until legs.length()) {
                        val steps = legs.optJSONObject(i)?.optJSONArray("steps") ?: continue
                        for (j in 0 until steps.length()) {
                            val step = steps.optJSONObject(j) ?: continue
                            val stepStart = step.optJSONObject("start_location")
                            val stepEnd = step.optJSONObject("end_location")
                            if (stepStart != null) {
                                options.add(LatLng(stepStart.optDouble("lat"), stepStart.optDouble("lng")))
                            }
                            if (stepEnd != null) {
                                options.add(LatLng(stepEnd.optDouble("lat"), stepEnd.optDouble("lng")))
                            }
                        }
                    }
                    map.addPolyline(options)
                }
            },

            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    // Failures such as the 10-second timeout are shown to the user as a toast
                    // containing Volley's error message.
                    Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
                }
            }
        )

        // Sets a 10000 ms timeout, zero retries and a backoff multiplier of 1, so each request is
        // tried exactly once.
        jsonObjectRequest.setRetryPolicy(DefaultRetryPolicy(10000, 0, 1f))

        // When AppController.instance is null, nothing is enqueued and no path is drawn.
        AppController.instance?.enqueueRequest(jsonObjectRequest)
    }

    /**
     * Haversine great-circle distance in meters on a sphere of radius 6366000 m. Example: two
     * points one degree of latitude apart on the same meridian give c ≈ 0.017453 rad, so the
     * distance is about 111,108 m. updateRoute only compares these results with each other, so the
     * chosen radius never changes which point is nearest.
     */
    fun distance(StartP: LatLng, EndP: LatLng): Double {

        val lat1 = StartP.latitude
        val lat2 = EndP.latitude
        val lon1 = StartP.longitude
        val lon2 = EndP.longitude

        val R = 6366000 // Radius of the earth

        val latDistance = Math.toRadians(lat2 - lat1)
        val lonDistance = Math.toRadians(lon2 - lon1)
        val a = sin(latDistance / 2) * sin(latDistance / 2) + (cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2))
                * sin(lonDistance / 2) * sin(lonDistance / 2))
        val c = 2 * asin(sqrt(a))
        var distance = R * c * 1.0

        return distance
    }
}

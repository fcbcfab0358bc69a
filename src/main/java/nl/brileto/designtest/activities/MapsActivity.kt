package nl.brileto.designtest.activities

import android.location.Geocoder
import android.os.Bundle

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import java.net.URLDecoder

import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.utilities.AlmaLog

/**
 * Shows the place of an intern-maps link (extra "map" = the full link url): "lat,lng" or an address
 */
class MapsActivity : BaseActivity() {

    private lateinit var mapView: MapView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)

        val place = URLDecoder.decode((intent.getStringExtra("map") ?: "").substringAfter(':'), "UTF-8").trim()

        mapView = findViewById(R.id.maps_activity_map)
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync { map -> showPlace(map, place) }
    }

    private fun showPlace(map: GoogleMap, place: String) {
        val coordinates = Regex("^(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)").find(place)
        if (coordinates != null) {
            mark(map, LatLng(coordinates.groupValues[1].toDouble(), coordinates.groupValues[2].toDouble()), place)
        } else {
            Thread {
                try {
                    val found = Geocoder(this).getFromLocationName(place, 1)?.firstOrNull()
                    if (found != null) runOnUiThread { mark(map, LatLng(found.latitude, found.longitude), place) }
                } catch (e: Exception) {
                    AlmaLog.e(e)
                }
            }.start()
        }
    }

    private fun mark(map: GoogleMap, point: LatLng, title: String) {
        map.addMarker(MarkerOptions().position(point).title(title))
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15f))
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mapView.onDestroy()
        super.onDestroy()
    }
}

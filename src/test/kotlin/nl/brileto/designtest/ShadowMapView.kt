// Stands in for the Google map renderer (a Google Play services device app, absent under Robolectric): MapView.getMapAsync
// hands the app's callback a GoogleMap whose delegate is a plain proxy that draws nothing but remembers the markers and
// routes the app adds, and a map that counts as loaded at once. Camera and bitmap factories get the same proxies.
package nl.brileto.designtest

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowViewGroup

@Implements(value = MapView::class, isInAndroidSdk = false)
class ShadowMapView : ShadowViewGroup() {
    companion object {
        /** Marker title -> position, and the points of each route, as the app added them. */
        val markers = mutableMapOf<String, LatLng>()
        val routes = mutableListOf<List<LatLng>>()

        @Resetter @JvmStatic fun clearDrawings() { markers.clear(); routes.clear() }

        /** An object of interface [type] whose calls do nothing, answer defaults (interfaces with such objects) and record drawings. */
        fun standIn(type: Class<*>): Any = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            when (method.name) {
                "addMarker" -> (args[0] as MarkerOptions).let { markers[it.title] = it.position }
                "addPolyline" -> routes += (args[0] as PolylineOptions).points.toList()
                "setOnMapLoadedCallback" -> args[0]?.let { method.parameterTypes[0].getMethod("onMapLoaded").invoke(it) }
                "equals" -> return@newProxyInstance proxy === args[0]
                "hashCode" -> return@newProxyInstance System.identityHashCode(proxy)
                "toString" -> return@newProxyInstance "stand-in ${type.name}"
            }
            val answer = method.returnType
            when {
                answer == Void.TYPE -> null
                answer.isPrimitive -> java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(answer, 1), 0)
                answer.isInterface -> standIn(answer)
                else -> null
            }
        }
    }

    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        for (factory in listOf(CameraUpdateFactory::class.java, BitmapDescriptorFactory::class.java)) {
            val init = factory.methods.single { it.name == "zza" && it.parameterTypes.size == 1 && Modifier.isStatic(it.modifiers) }
            init.invoke(null, standIn(init.parameterTypes[0]))
        }
        callback.onMapReady(GoogleMap(standIn(IGoogleMapDelegate::class.java) as IGoogleMapDelegate))
    }
}

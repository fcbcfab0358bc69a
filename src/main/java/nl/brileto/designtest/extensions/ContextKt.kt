/*
 * Reads device state through Android system services and the context's display metrics, as
 * extension members on Context for connectivity, screen size, country code, unit conversion,
 * inflation, keyboard and package lookup. Each member fetches its service or metrics on every call
 * and keeps no shared state.
 */
package nl.brileto.designtest.extensions

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import java.util.Locale

import nl.brileto.designtest.utilities.AlmaLog

val Context.internetStatus: InternetStatus
    get() {
        val connManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        var wifiConnected = false
        var mobileDataConnected = false
        var connected = false

        connManager.allNetworkInfo.forEach {
            // Matches type names case-insensitively over every network, so Wi-Fi and mobile can
            // both be flagged at once; the first result field is true when either is connected.
            if (it.typeName.equals("WIFI", ignoreCase = true) &&
                it.isConnected
            ) {
                wifiConnected = true
            }
            if (it.typeName.equals("MOBILE", ignoreCase = true) &&
                it.isConnected
            ) {
                mobileDataConnected = true
            }
        }

        return InternetStatus(connected || wifiConnected || mobileDataConnected, wifiConnected, mobileDataConnected)
    }


fun Context.getKeyboardFocus(yourEditText: EditText) {
    val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(yourEditText, 1)
}

val Context.displaySize: Point
    get() {
        val display = (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        return size
    }

val Context.countryCode: String
    get() {
        val tm = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The SIM's ISO code is uppercased; when it is blank, the default locale's country is used
        // instead, so "nl" from either source gives "NL".
        var countryCode = tm.simCountryIso.uppercase(Locale.getDefault())
        if (countryCode.isBlank()) {
            AlmaLog.e(Exception("Country code cannot be found from the SIM card, instead use locale"))
            countryCode = Locale.getDefault().country.uppercase(Locale.getDefault())
        }
        return countryCode
    }

/**
 * JvmName keeps this function's JVM name apart from the getter the countryCode property already
 * compiles to.
 */
@JvmName("getCountryCodeFun") fun Context.getCountryCode(): String = countryCode

val Context.pixelMutli: Float
    get() {
        // Density times 160, so a density of 2.0 yields 320.
        return (this.resources.displayMetrics.density * 160)
    }

fun Context.convertDpToPixel(dp: Float): Int {
    val resources = this.resources
    val metrics = resources.displayMetrics
    // Scales by densityDpi over 160 and truncates: at 480 dpi, 10.5 dp becomes 31.5 and then 31.
    return (dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
}

fun Context.convertDpToPixel(dp: Int): Int = convertDpToPixel(dp.toFloat())

fun Context.convertPixelToDp(px: Float): Int {
    val resources = this.resources
    val metrics = resources.displayMetrics
    // Inverse of convertDpToPixel, also truncating: 100 px at 480 dpi gives 33.
    return (px / (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
}

fun Context.convertSptoPixels(sp: Float): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, sp,
        this.resources.displayMetrics
    )
}

fun Context.inflate(
    resource: Int,
    viewgroup: ViewGroup? = null
): View {
    // attachToRoot is false, so a passed parent only supplies layout params and the returned view
    // is not added to it.
    return (this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(resource, viewgroup, false)
}

val Context.inputMethodManager: InputMethodManager
    get() {
        return (this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
    }

fun Context.isAppInstalled(packageName: String): Boolean {
    return try {
        // The lookup result is discarded; reaching the next line means the package exists, and
        // NameNotFoundException maps to false.
        this.packageManager.getApplicationInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

fun Context.dpToPix(dp: Float): Int {
    // Uses the metrics' float density rather than densityDpi, then truncates.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp,
        this.resources.displayMetrics
    ).toInt()
}

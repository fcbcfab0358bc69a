// Stand-in for the old Android support library (com.android.support, not served): the pieces that the pre-AndroidX
// Dexter 2.3.1 and Droppy 0.6.0 load at run time, delegating to AndroidX.
package android.support.v4.app

import android.app.Activity

/** Shim for pre-AndroidX Dexter 2.3.1: the members it calls, delegating to AndroidX. */
open class ActivityCompat : android.support.v4.content.ContextCompat() {
    companion object {
        @JvmStatic fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) =
            androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode)
        @JvmStatic fun shouldShowRequestPermissionRationale(activity: Activity, permission: String): Boolean =
            androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }
}

// Stand-in for the old Android support library (com.android.support, not served): the pieces that the pre-AndroidX
// Dexter 2.3.1 and Droppy 0.6.0 load at run time, delegating to AndroidX.
package android.support.v4.content

import android.content.Context

/** Shim for pre-AndroidX Dexter 2.3.1: the one member it calls, delegating to AndroidX. */
open class ContextCompat {
    companion object {
        @JvmStatic fun checkSelfPermission(context: Context, permission: String): Int =
            androidx.core.content.ContextCompat.checkSelfPermission(context, permission)
    }
}

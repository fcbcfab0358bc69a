// Stands in for the Fabric SDK (io.fabric.sdk.android.Fabric): holds the kits it was started with; reporting goes to android.util.Log.
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

/** A service started by Fabric (Crashlytics, Answers). */
abstract class Kit {
    internal open fun onStart(context: Context) {}
}

class Fabric private constructor(val context: Context, val kits: List<Kit>) {

    class Builder(private val context: Context) {
        private var kits: List<Kit> = emptyList()

        fun kits(vararg kits: Kit): Builder {
            this.kits = kits.toList()
            return this
        }

        fun build(): Fabric = Fabric(context.applicationContext ?: context, kits)
    }

    companion object {
        @Volatile
        private var singleton: Fabric? = null

        @JvmStatic
        fun with(fabric: Fabric): Fabric {
            singleton = fabric
            fabric.kits.forEach { it.onStart(fabric.context) }
            Log.i("Fabric", "Fabric started with ${fabric.kits.map { it.javaClass.simpleName }}")
            return fabric
        }
    }
}

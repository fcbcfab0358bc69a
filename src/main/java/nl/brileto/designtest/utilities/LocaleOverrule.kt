/*
 * Applies a locale from a "debug_locale" launch extra to an activity's resources and remembers it
 * for later activities.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

object LocaleOverrule {
    /**
     * Kept across calls, so once set it is applied to every later activity, even when that
     * activity has no extra.
     */
    private var sLocale: Locale? = null

    fun setLocale(activity: Activity) {

        if (activity.intent.hasExtra("debug_locale")) {
            val locale = activity.intent.getStringExtra("debug_locale")

            val locales = locale!!.split("_")


            // "en_US" gives Locale("en", "US") and "nl" gives Locale("nl"); more parts leave the
            // previous locale in place.
            if (locales.size == 2)
                sLocale = Locale(locales[0], locales[1])
            else if (locales.size == 1)
                sLocale = Locale(locales[0])

        }

        if (sLocale != null && Build.VERSION.SDK_INT >= 17) {
            Locale.setDefault(sLocale!!)
            val conf = Configuration()
            conf.locale = sLocale
            activity.resources.updateConfiguration(conf, activity.resources.displayMetrics)
        }
    }
}

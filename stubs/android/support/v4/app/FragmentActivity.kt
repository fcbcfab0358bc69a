// Stand-in for the old Android support library (com.android.support, not served): the base class of the Facebook SDK's
// FacebookActivity (4.42 is pre-AndroidX), which the SDK loads to address the intent of its share dialogs.
package android.support.v4.app

open class FragmentActivity : androidx.fragment.app.FragmentActivity()

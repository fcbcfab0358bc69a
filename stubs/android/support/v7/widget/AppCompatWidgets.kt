// Stand-in for the old Android support library (com.android.support, not served): the pieces that the pre-AndroidX
// Dexter 2.3.1 and Droppy 0.6.0 load at run time, delegating to AndroidX.
package android.support.v7.widget

import android.content.Context
import android.util.AttributeSet

/** Shims for pre-AndroidX Droppy 0.6.0, which builds its menu from these two views. */
open class AppCompatImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    androidx.appcompat.widget.AppCompatImageView(context, attrs, defStyleAttr)

open class AppCompatTextView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    androidx.appcompat.widget.AppCompatTextView(context, attrs, defStyleAttr)

/*
 * Adapts a Kotlin function to View.OnClickListener, passing each clicked view, which may be null,
 * straight to it.
 */
package nl.brileto.designtest.actions

import android.view.View

internal class EiInternReactionSamAndroidViewViewOnClickListenerClosure0(private val function: (v: View?) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        function(v)
    }
}

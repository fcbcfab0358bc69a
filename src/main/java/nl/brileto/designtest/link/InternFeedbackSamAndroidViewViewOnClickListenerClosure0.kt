/*
 * Adapts a Kotlin (View) -> Unit function to View.OnClickListener, passing each clicked view
 * straight through.
 */
package nl.brileto.designtest.link

import android.view.View

internal class InternFeedbackSamAndroidViewViewOnClickListenerClosure0(private val function: (View) -> Unit) : View.OnClickListener
{
    override fun onClick(view: View) {
        function(view)
    }
}

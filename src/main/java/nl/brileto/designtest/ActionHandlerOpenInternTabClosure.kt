/*
 * Click action that switches a MainActivity to a fixed tab index; other activities are ignored.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View

internal class ActionHandlerOpenInternTabClosure(private val nextTab : Int) : (Activity, View) -> Unit
{
    override fun invoke(pf: Activity, v: View)
    {
        if (pf is MainActivity)
        {
            pf.selectTab(nextTab)
        }
    }

}

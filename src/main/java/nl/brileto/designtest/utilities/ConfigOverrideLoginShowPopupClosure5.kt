/*
 * View click listener that tells the SessionManager singleton to forget its session on every
 * click.
 */
package nl.brileto.designtest.utilities

import android.view.View
import nl.brileto.designtest.SessionManager

object ConfigOverrideLoginShowPopupClosure5 : View.OnClickListener {

    override fun onClick(view: View) {
        SessionManager.getInstance().forgetSession()
    }
}

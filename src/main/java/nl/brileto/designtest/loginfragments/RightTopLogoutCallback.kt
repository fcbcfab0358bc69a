/*
 * Handles a choice in the avatar drop-down menu. Position 0 clears the container session and
 * restarts at LoginActivity in a fresh task, and any other position is only logged as an error.
 */
package nl.brileto.designtest.loginfragments

import android.content.Intent
import android.view.View

import com.shehabic.droppy.DroppyClickCallbackInterface

import nl.brileto.designtest.LoginActivity
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.utilities.AlmaLog

internal class RightTopLogoutCallback(private val fragment: EventInsightContainerFragment) : DroppyClickCallbackInterface {
    override fun call(view: View?, i: Int) {
        if (i == 0) { // log out
            SessionManager.getInstance().forgetContainerSessionInstance()
            val intent = Intent(fragment.activity, LoginActivity::class.java)

            // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to the
            // logged-in pages; activity!! throws if the fragment has already been detached.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            fragment.activity!!.startActivity(intent)
        } else {
            // We should never get here
            AlmaLog.e(Exception("No idea what you are trying to run  by clicking this button $i"))
        }
    }
}

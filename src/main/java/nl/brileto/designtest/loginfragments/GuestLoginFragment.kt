/*
 * Login screen with no UI of its own: it returns an empty LinearLayout and logs in straight away.
 * It reuses a stored session token when one exists, otherwise it logs in as a guest. A debug
 * intent extra can clear the session first and reports unknown modes with a toast.
 */
package nl.brileto.designtest.loginfragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import nl.brileto.designtest.SessionManager

class GuestLoginFragment : BaseLoginFragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setStatusBar()
        val v = LinearLayout(loginActivity ?: activity)

        debugTooling()

        performAutoLogin()
        return v
    }

    /**
     * The token check decides between resuming a session and a fresh guest login.
     */
    override fun performAutoLogin() {
        if (SessionManager.instance.hasToken()) {
            performLoginWithSessionToken()
        } else {
            loginGuestOnlyApp()
        }
    }

    private fun debugTooling() {
        if (intent.hasExtra("debug_autologin")) {
            // Clearing the session here means any following performAutoLogin finds no token and
            // takes the guest path.
            SessionManager.instance.forgetSession()
            val mode = intent.getStringExtra("debug_autologin")
            if (mode == "guest") {
                performAutoLogin()
            } else if (mode != "disable") {
                val activity = loginActivity
                if (activity != null) {
                    Toast.makeText(activity, "Unknown Login type $mode", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}

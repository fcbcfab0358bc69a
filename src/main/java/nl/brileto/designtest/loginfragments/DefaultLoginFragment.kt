/*
 * Builds the default login screen: it inflates the layout, styles the icons, login button, field
 * panel and guest row, and fills the username from shared preferences. Pressing Enter in the
 * password field and tapping the login button both read the two fields and call performLogin. That
 * method saves the username and then sends the credentials through RestClient. Before the view is
 * returned, debugTooling may overwrite the fields or click a button itself, and then
 * performAutoLogin runs.
 */
package nl.brileto.designtest.loginfragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setColoredPillButton
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.utilities.AppColor

class DefaultLoginFragment : BaseLoginFragment() {

    override fun onCreateView(inflater: LayoutInflater?,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        setStatusBar()

        val layout = inflater!!.inflate(R.layout.login_default_layout, null)

        // Keep the content below the status bar
        layout.setPadding(0, getStatusBarHeight(), 0, 0)

        layout.findViewById<ImageHolder>(R.id.usernameLabel).setIcon("md-account-circle", 20, android.graphics.Color.GRAY)

        layout.findViewById<ImageHolder>(R.id.passwordLabel).setIcon("md-lock", 20, android.graphics.Color.GRAY)

        val loginButton = layout.findViewById<FrameLayout>(R.id.loginButton)

        loginButton.setColoredPillButton(baseColor(), baseColor().inverseColor(), 10f)

        val loginFields = layout.findViewById<LinearLayout>(R.id.loginFields)

        loginFields.setGradientBackgroundColor(AppColor(android.graphics.Color.WHITE))

        val prefs = activity.getSharedPreferences(
                "UsernameStorage", Context.MODE_PRIVATE)
        // The default is an empty string, so the field stays empty until a username has been
        // saved. debugTooling runs later and can replace this value.
        layout.findViewById<EditText>(R.id.username).setText(prefs.getString("username", ""))

        layout.findViewById<EditText>(R.id.password).setOnKeyListener(object : View.OnKeyListener {

            override fun onKey(v: View?, code: Int, ev: KeyEvent): Boolean {

                if (code == KeyEvent.KEYCODE_ENTER) {

                    // A hardware Enter press sends both ACTION_DOWN and ACTION_UP events, so
                    // filtering on ACTION_DOWN starts only one login per press.
                    if (ev.action == KeyEvent.ACTION_DOWN) {

                        val username = layout.findViewById<EditText>(R.id.username).text.toString()
                        val password = layout.findViewById<EditText>(R.id.password).text.toString()
                        performLogin(username, password)

                    }
                }

                // Returning false leaves the key event unconsumed, so the EditText still handles
                // every key normally, including Enter.
                return false
            }
        })

        layout.findViewById<FrameLayout>(R.id.loginButton).setOnClickListener(
                object : View.OnClickListener {

                    override fun onClick(v: View?) {

                        val username = layout.findViewById<EditText>(R.id.username).text.toString()
                        val password = layout.findViewById<EditText>(R.id.password).text.toString()
                        performLogin(username, password)

                    }

                })

        layout.findViewById<TextView>(R.id.loginButtonText).setTextColor(contrastColor().toInt())

        layout.findViewById<LinearLayout>(R.id.loginAsGuest).setRipple(AppColor("#292929"),
                AppColor(android.graphics.Color.GRAY))

        layout.findViewById<LinearLayout>(R.id.loginAsGuest).setOnClickListener(
                object : View.OnClickListener {

                    override fun onClick(v: View?) {

                        loginGuestOnlyApp()

                    }

                })

        // The typeface is reset to the default and the password transformation is applied again,
        // so the text stays masked in the regular font.
        layout.findViewById<EditText>(R.id.password).typeface = Typeface.DEFAULT;
        layout.findViewById<EditText>(R.id.password).transformationMethod = PasswordTransformationMethod();

        // This runs after all click listeners are attached, because its callOnClick calls depend
        // on those handlers already being set.
        debugTooling(layout)

        performAutoLogin()

        return layout
    }

    /**
     * The username is saved before the request is sent and whatever its outcome, so the next
     * onCreateView fills it in again.
     */
    fun performLogin(username: String, password: String) {

        val prefs = activity.getSharedPreferences(
                "UsernameStorage", Context.MODE_PRIVATE)
        prefs.edit().putString("username", username).apply()
        RestClient.defaultConnection.loginWithCredentials(username, password,
                defaultRestResponseCallback(R.string.app_login_busy_normal))

    }

    private fun debugTooling(layout: View) {

        val configUser = getString(R.string.login_preset_user)

        // A preset is applied only when the resource string is non-blank, so a blank or empty
        // value leaves the field unchanged.
        if (configUser != null && !configUser.isBlank()) {
            layout.findViewById<EditText>(R.id.username).setText(R.string.login_preset_user)
        }

        val configPass = getString(R.string.login_preset_pass)

        if (configPass != null && !configPass.isBlank()) {
            layout.findViewById<EditText>(R.id.password).setText(R.string.login_preset_pass)
        }

        // Intent extras are applied after the resource presets, so an extra overrides a preset for
        // the same field.
        if (intent.hasExtra("debug_user")) {
            layout.findViewById<EditText>(R.id.username).setText(intent.getStringExtra("debug_user"))
        }

        if (intent.hasExtra("debug_pass")) {
            layout.findViewById<EditText>(R.id.password).setText(intent.getStringExtra("debug_pass"))
        }

        if (intent.hasExtra("debug_autologin")) {

            // The stored session is cleared whenever this extra is present, even when its value is
            // "disable".
            SessionManager.instance.forgetSession()

            val autologin = intent.getStringExtra("debug_autologin")

            // "user" clicks the login button and "guest" clicks the guest row. "disable" does
            // nothing, and any other value shows a toast, but only when loginActivity is non-null.
            // For example, debug_autologin=guest ends in loginGuestOnlyApp().
            if (autologin == "user") {

                layout.findViewById<FrameLayout>(R.id.loginButton).callOnClick()

            } else if (autologin == "guest") {

                layout.findViewById<LinearLayout>(R.id.loginAsGuest).callOnClick()

            } else if (autologin != "disable") {

                var activity = loginActivity

                if (activity != null) {
                    Toast.makeText(activity, "Unknown Login type " + autologin, Toast.LENGTH_LONG)
                            .show()
                }

            }

        }

    }


}

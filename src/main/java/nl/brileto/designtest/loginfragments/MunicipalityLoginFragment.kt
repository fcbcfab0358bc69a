/*
 * Postal-code login screen. onCreateView inflates the layout and styles the login button and the
 * field container. Pressing Enter in the field or tapping the button sends the current postal code
 * through loginWithGemeente with the default busy-message callback. debugTooling then prefills the
 * field and can trigger the button. After that, the base class's performAutoLogin runs.
 */
package nl.brileto.designtest.loginfragments

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setColoredPillButton
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.utilities.AppColor

class MunicipalityLoginFragment : BaseLoginFragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setStatusBar()
        val layout = inflater!!.inflate(R.layout.login_municipality_layout, null)
        layout.findViewById<ImageHolder>(R.id.postalCode_label).setIcon("md-place", 20, Color.GRAY)

        val loginButton = layout.findViewById<Button>(R.id.loginButton)
        // The pill button uses the base colour and its inverse.
        loginButton.setColoredPillButton(baseColor(), baseColor().inverseColor(), 10f)

        val container = layout.findViewById<LinearLayout>(R.id.loginFields)
        container.setGradientBackgroundColor(AppColor(Color.WHITE))

        val postalCodeField = layout.findViewById<EditText>(R.id.postalCode_field)
        // Reacts only to the Enter key's ACTION_DOWN, so one key press sends one login rather than
        // one for each of down and up. Returning false leaves the event to the EditText's normal
        // handling.
        postalCodeField.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                // The field is read when the key is pressed, so the request uses the text as typed
                // at that moment.
                val value = layout.findViewById<EditText>(R.id.postalCode_field).text.toString()
                loginMunicipality(value)
            }
            false
        }

        layout.findViewById<Button>(R.id.loginButton).setOnClickListener {
            val postalCode = layout.findViewById<EditText>(R.id.postalCode_field).text.toString()
            loginMunicipality(postalCode)
        }

        debugTooling(layout)
        performAutoLogin()
        return layout
    }

    private fun debugTooling(layout: View) {
        if (resources.getString(R.string.login_preset_user) != null) {
            layout.findViewById<EditText>(R.id.postalCode_field).setText(R.string.login_preset_user)
        }
        // This runs after the resource preset, so a debug_user extra overrides the preset value in
        // the field.
        if (intent.hasExtra("debug_user")) {
            layout.findViewById<EditText>(R.id.postalCode_field).setText(intent.getStringExtra("debug_user"))
        }
        if (intent.hasExtra("debug_autologin")) {
            SessionManager.instance.forgetSession()
            val mode = intent.getStringExtra("debug_autologin")
            if (mode == "municipality") {
                // Goes through the normal click path, so the login uses whatever the field holds
                // after the prefills above, such as the debug_user value.
                layout.findViewById<Button>(R.id.loginButton).callOnClick()
            } else if (mode != "disable") {
                val activity = loginActivity
                if (activity != null) {
                    Toast.makeText(activity, "Unknown Login type $mode", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun loginMunicipality(postalCode: String) {
        // The postal code is passed on exactly as entered; there is no trimming or validation
        // here.
        RestClient.defaultConnection.loginWithGemeente(postalCode, defaultRestResponseCallback(R.string.app_login_busy_normal))
    }

}

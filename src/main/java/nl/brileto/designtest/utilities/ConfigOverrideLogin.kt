/*
 * Shows a debug dialog on the login screen that overrides the server URL, the login screen type,
 * the user type and the credentials before login. showPopup builds the dialog and prefills it from
 * the one preset stored in SharedPreferences. On Ok, updatePresetFromfields reads the fields back
 * into a Preset, savePreset stores it, and loginWithPreset sets up RestClient, AppController and
 * SessionManager. loginWithPreset then puts autologin extras on the activity intent and hands that
 * intent to applyLoginFragment. Preset is stored as JSON, with the login screen written as a text
 * name. Spinner positions map by index onto FragmentTypes.values() and classiTypes, so the
 * adapters and these lists must keep the same order.
 */
package nl.brileto.designtest.utilities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context.MODE_PRIVATE
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import com.android.volley.Request
import java.util.concurrent.atomic.AtomicReference
import nl.brileto.designtest.AppController
import nl.brileto.designtest.DeviceID
import nl.brileto.designtest.LoginActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.activities.EIQRScanner
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.makeClearable
import org.json.JSONException
import org.json.JSONObject

/**
 * This class exists to override the base url
 */
@Suppress("DEPRECATION")
class ConfigOverrideLogin(val activity: LoginActivity) {
    companion object {
        /**
         * Spinner labels are the enum names in declaration order; updatePresetFromfields and
         * setFromPreset rely on spinner position n matching FragmentTypes.values()[n].
         */
        val loginTypes = LoginActivity.FragmentTypes.values().map { v -> v.name }

        /**
         * Indexed by the user-type spinner position; reading falls back to "trainer" on position
         * -1, and an unknown usertype gives indexOf -1 when prefilling.
         */
        val classiTypes = listOf("trainer", "client")

        /**
         * The order matters: the preset token is put into the session before hasToken is checked,
         * so a preset carrying a token never adds the password or guest autologin extras.
         */
        fun loginWithPreset(activity: LoginActivity, preset: Preset) {
            // The same trimmed URL becomes both the base URL and the container URL.
            RestClient.setBaseUrl(preset.base_url.trim())
            RestClient.setContainerUrl(preset.base_url.trim())
            AppController.setUnique_tag(DeviceID.uniqueID(activity))
            RestClient.setUserType(preset.usertype)
            // The flag is true only when the login screen is EVENTINSIGHT, and it is reset to
            // false for every other screen.
            AppController.set_eventinsight(preset.login_screen == LoginActivity.FragmentTypes.EVENTINSIGHT)

            // A blank token leaves whatever session already exists untouched.
            if (!preset.token.isBlank()) {
                SessionManager.getInstance().updateSession(preset.token.trim())
            }
            // The extras go onto the activity's own intent, so they stay on it; popupEnabled
            // checks debug_autologin on this same intent, so after an autologin preset it returns
            // false.
            val intent = activity.intent
            if (!preset.username.isBlank()) {
                intent.putExtra("debug_user", preset.username.trim())
                // The stored username is the untrimmed text, while the intent extra is trimmed.
                val usernameStorage = activity.getSharedPreferences("UsernameStorage", MODE_PRIVATE)
                usernameStorage.edit().putString("username", preset.username).apply()
            }

            // Example: no session, password "x" gives debug_pass "x" and debug_autologin "user"; a
            // blank password with the GUEST screen gives "guest"; any other case adds no autologin
            // extra.
            if (!SessionManager.getInstance().hasToken()) {
                if (!preset.password.isBlank()) {
                    intent.putExtra("debug_pass", preset.password.trim())
                    intent.putExtra("debug_autologin", "user")
                } else if (preset.login_screen == LoginActivity.FragmentTypes.GUEST) {
                    intent.putExtra("debug_autologin", "guest")
                }
            }

            // try to login
            activity.applyLoginFragment(preset.login_screen, intent)
        }


        /**
         * Loads the preset list with a GET to the presets_url string resource and passes the
         * builder, layout, current preset name and activity to the request and its listeners;
         * dialogRef starts empty and is the one holder shared between the request and its success
         * listener.
         */
        private fun openPresets(layout: View, currentName: String, activity: Activity) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("Select a preset")


            val dialogRef = AtomicReference<Dialog?>(null)

            Toast.makeText(activity, "Loading entries from the checksystem", Toast.LENGTH_SHORT).show()

            val url = activity.getString(R.string.presets_url)

            // Request a string response from the provided URL.
            val stringRequest = ConfigOverrideLoginCompanionOpenPresetsStringRequestClosure(this, url, currentName,
                    builder, layout, activity, dialogRef, Request.Method.GET, url,
                    ConfigOverrideLoginCompanionOpenPresetsStringRequestClosure2(currentName, builder, layout,
                            activity, dialogRef),
                    ConfigOverrideLoginCompanionOpenPresetsStringRequestClosure3(activity))
            // With no AppController instance the request is dropped without a message; a
            // NullPointerException from enqueueing is logged, not rethrown.
            if (AppController.getInstance() != null) {
                try {
                    AppController.getInstance()!!.enqueueRequest(stringRequest)
                } catch (e: NullPointerException) {
                    AlmaLog.e(e)
                }
            }
        }

        /**
         * Uses copy, so save_name and debug_mode are kept from item while every other field is
         * replaced by the dialog's current values.
         */
        private fun updatePresetFromfields(layout: View, item: Preset): Preset {
            val st = layout.findViewById(R.id.config_login_page) as AppCompatSpinner
            val n = st.selectedItemPosition
            // Position -1 means no selection and falls back to NORMAL.
            val type = if (n != -1) {
                LoginActivity.FragmentTypes.values()[n]
            } else {
                LoginActivity.FragmentTypes.NORMAL
            }
            val sc = layout.findViewById(R.id.config_classi_type) as AppCompatSpinner
            val np = sc.selectedItemPosition
            val usertype = if (np != -1) {
                classiTypes[np]
            } else {
                "trainer"
            }
            val url = layout.findViewById(R.id.config_url_edit) as AppCompatEditText
            // Text is taken as typed; trimming happens only later, in loginWithPreset.
            val urlstr = url.text.toString()

            val acusername = layout.findViewById(R.id.config_username) as AppCompatEditText
            val username = acusername.text.toString()

            val ac_password = layout.findViewById(R.id.config_password) as AppCompatEditText
            val password = ac_password.text.toString()

            val ac_session = layout.findViewById(R.id.config_token) as AppCompatEditText
            val session = ac_session.text.toString()


            val next = item.copy(base_url = urlstr, usertype = usertype, login_screen = type, username = username, password = password, token = session)
            return next
        }

        /**
         * The reverse of updatePresetFromfields: it fills the text fields and selects the spinner
         * entries matching item.
         */
        fun setFromPreset(layout: View, item: Preset) {
            val url = layout.findViewById(R.id.config_url_edit) as AppCompatEditText
            url.setText(item.base_url)
            val username = layout.findViewById(R.id.config_username) as AppCompatEditText
            username.setText(item.username)
            val password = layout.findViewById(R.id.config_password) as AppCompatEditText
            password.setText(item.password)
            val token = layout.findViewById(R.id.config_token) as AppCompatEditText
            token.setText(item.token)

            // Finds the enum index by comparing names; j stays -1 when nothing matches.
            var j = -1
            for ((i, v) in LoginActivity.FragmentTypes.values().withIndex()) {
                if (v.name == item.login_screen.name) {
                    j = i
                    break
                }
            }

            val st = layout.findViewById(R.id.config_login_page) as AppCompatSpinner
            st.setSelection(j)
            // Prefilling has a side effect on the shared session: any screen other than
            // EICONTAINER clears the container part of it.
            if (item.login_screen != LoginActivity.FragmentTypes.EICONTAINER) {
                SessionManager.getInstance().forgetOnlyContainer()
            }

            val usersel = layout.findViewById(R.id.config_classi_type) as AppCompatSpinner
            usersel.setSelection(classiTypes.indexOf(item.usertype))


        }


        /**
         * Only one preset is kept, because each save overwrites the single "configoverride" key.
         */
        fun savePreset(item: Preset, activity: Activity) {
            val storage = activity.getSharedPreferences("DesigntestUrlStorage", MODE_PRIVATE)
            storage.edit().putString("configoverride", item.toJSONString().toString()).apply()

        }

        /**
         * Returns null when nothing is stored, when the stored text is blank, or when parsing
         * fails; a parse failure also shows a toast.
         */
        fun loadPreset(activity: Activity): Preset? {
            val storage = activity.getSharedPreferences("DesigntestUrlStorage", MODE_PRIVATE)
            val data = storage.getString("configoverride", "")
            var preset: Preset? = null
            if (!data.isNullOrBlank()) {
                try {
                    val jsonObject = JSONObject(data)
                    preset = Preset.fromJSON(jsonObject)
                } catch (e: JSONException) {
                    Toast.makeText(activity, "Unable to parse the config json!", Toast.LENGTH_SHORT).show()
                }
            }
            return preset
        }


    }

    /**
     * The fields mirror the JSON keys, except that token is stored under "session" and
     * login_screen is stored as a text name.
     */
    data class Preset(
            val save_name: String,
            val base_url: String,
            val login_screen: LoginActivity.FragmentTypes,
            val usertype: String,
            val debug_mode: String,
            val username: String,
            val token: String,
            val password: String) {

        companion object {
            /**
             * Missing keys become empty strings. hide_login_screen "true" forces GUEST whatever
             * login_screen says. Example: {"login_screen":"container"} gives EICONTAINER with
             * every string field "".
             */
            fun fromJSON(jsonObject: JSONObject): Preset {
                val login_screen: LoginActivity.FragmentTypes
                val hidescreen = jsonObject.getStringWithDefault("hide_login_screen", "")
                login_screen = if (hidescreen == "true") {
                    LoginActivity.FragmentTypes.GUEST
                } else {
                    textToFragment(jsonObject.getStringWithDefault("login_screen", "default"))
                }

                val preset = Preset(
                        jsonObject.getStringWithDefault("save_name", ""),
                        jsonObject.getStringWithDefault("base_url", ""),
                        login_screen,
                        jsonObject.getStringWithDefault("usertype", ""),
                        jsonObject.getStringWithDefault("debug_mode", ""),
                        jsonObject.getStringWithDefault("username", ""),
                        jsonObject.getStringWithDefault("session", ""),
                        jsonObject.getStringWithDefault("password", "")
                )
                return preset
            }

            /**
             * Any name not listed, including "default", maps to NORMAL.
             */
            fun textToFragment(textFragmentName: String): LoginActivity.FragmentTypes {
                val login_screen = when (textFragmentName) {
                    "facebook" -> LoginActivity.FragmentTypes.CLASSI
                    "gemeente" -> LoginActivity.FragmentTypes.MUNICIPALITY
                    "container" -> LoginActivity.FragmentTypes.EICONTAINER
                    "eventinsight" -> LoginActivity.FragmentTypes.EVENTINSIGHT
                    "guest" -> LoginActivity.FragmentTypes.GUEST
                    else -> {
                        LoginActivity.FragmentTypes.NORMAL
                    }
                }
                return login_screen
            }
        }

        /**
         * Returns the JSONObject itself; savePreset turns it into text. The names are the inverse
         * of textToFragment, so login_screen survives a save and load. Example: NORMAL is written
         * as "default" and read back through the else branch. hide_login_screen is never written.
         * The when is used as an expression, so a new enum constant needs a branch here before the
         * code compiles.
         */
        fun toJSONString(): JSONObject {
            val obj = JSONObject()
            obj.put("save_name", save_name)
            obj.put("base_url", base_url)
            obj.put("usertype", usertype)
            obj.put("debug_mode", debug_mode)
            obj.put("username", username)
            obj.put("session", token)
            obj.put("password", password)
            val ls = when (login_screen) {
                LoginActivity.FragmentTypes.GUEST -> "guest"
                LoginActivity.FragmentTypes.CLASSI -> "facebook"
                LoginActivity.FragmentTypes.NORMAL -> "default"
                LoginActivity.FragmentTypes.EICONTAINER -> "container"
                LoginActivity.FragmentTypes.EVENTINSIGHT -> "eventinsight"
                LoginActivity.FragmentTypes.MUNICIPALITY -> "gemeente"
            }
            obj.put("login_screen", ls)
            return obj
        }
    }

    /**
     * Starts as an all-empty preset with the NORMAL screen, as fromJSON gives for an empty object.
     */
    private var currentPreset: Preset = Preset.fromJSON(JSONObject())

    /**
     * True only when the show_url_popup resource is "true" and the intent has no debug_autologin
     * extra.
     */
    fun popupEnabled(): Boolean {
        return (activity.getString(R.string.show_url_popup) == "true") && !activity.intent.hasExtra("debug_autologin")
    }

    @Suppress("DEPRECATION")
    @SuppressLint("SetTextI18n")
    fun showPopup() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Debug: 9.8.58")
        val layout = activity.inflate(R.layout.configoverride)

        val types = loginTypes
        // The adapter order is loginTypes order, which updatePresetFromfields depends on when it
        // indexes the enum.
        val adapter = ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, types)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val st = layout.findViewById(R.id.config_login_page) as AppCompatSpinner

        st.adapter = adapter
        st.setPadding(20, 20, 20, 20)

        val usertypes = classiTypes
        // The adapter order is classiTypes order, read back by index in updatePresetFromfields.
        val useradapter = ArrayAdapter<String>(
                activity, android.R.layout.simple_spinner_item, usertypes)
        useradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val steu = layout.findViewById(R.id.config_classi_type) as AppCompatSpinner

        steu.adapter = useradapter
        steu.setPadding(20, 20, 20, 20)

        val username = layout.findViewById(R.id.config_username) as AppCompatEditText
        username.makeClearable()

        val password = layout.findViewById(R.id.config_password) as AppCompatEditText
        password.makeClearable()

        val token = layout.findViewById(R.id.config_token) as AppCompatEditText
        token.makeClearable()

        // prefill if possible
        val preState = loadPreset(activity)
        // Without a stored preset the fields stay empty, and currentPreset keeps its previous
        // value.
        if (preState != null) {
            currentPreset = preState
            setFromPreset(layout, preState)
        }

        builder.setView(layout)

        // This listener is replaced after show, when a new click listener is set directly on the
        // neutral button.
        builder.setNeutralButton("Forget session", ConfigOverrideLoginShowPopupClosure)

        (layout.findViewById(R.id.config_presets) as Button).setOnClickListener({ _ ->
            openPresets(layout, currentPreset.save_name, activity)
        })

        builder.setPositiveButton("Ok") { dialogInterface, _ ->
            val oldpreset = currentPreset

            // Preset is a data class, so the != below compares every field; changing any field
            // forgets the session before the new preset is saved and used.
            currentPreset = updatePresetFromfields(layout, currentPreset)

            val preset = currentPreset

            if (oldpreset != preset) {
                SessionManager.getInstance().forgetSession()
            }

            savePreset(preset, activity)
            loginWithPreset(activity, preset)


            dialogInterface.dismiss()
        }

        // Opens the QR scanner; the dialog closes through the builder's normal button handling.
        builder.setNegativeButton("QR") { dialog, _ ->
            EIQRScanner.startQRScanner(activity, EIQRScanner.QR_BROADCAST_SCAN_CODE)
        }
        val dialog = builder.show()
        // The dialog cannot be dismissed with back or an outside touch, so the user has to pick
        // one of its buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // getButton only returns the button once the dialog has been shown. Setting the listener
        // here replaces the builder's handling, which would otherwise dismiss the dialog on click.
        val keepDialog = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        keepDialog.setOnClickListener(ConfigOverrideLoginShowPopupClosure5)

    }
}

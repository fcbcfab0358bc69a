/*
 * Shared base for login screens: it keeps track of dialogs, colours the status bar and runs every
 * login path, which are auto login from a QR link or a stored session, preset configuration, guest
 * access and username/password. Each path shows a loading dialog and sends a RestClient request
 * with a callback. When the request ends, the callback closes the dialogs and passes the JSON to
 * handleSuccess or the error to a failure handler. Subclasses supply the view and may override
 * noAutologin, handleSuccess and handleFailure. The companion object keeps one authentication
 * result shared by all instances.
 */
package nl.brileto.designtest.loginfragments

import android.app.AlertDialog
import android.app.Dialog
import android.app.Fragment
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.StringRes
import nl.brileto.designtest.AppController
import nl.brileto.designtest.DeviceID
import nl.brileto.designtest.LoginActivity
import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.activities.EIQRScanner
import nl.brileto.designtest.extensions.isDestroyedBackwardCompat
import nl.brileto.designtest.extensions.safeDismiss
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.ConfigOverrideLogin
import nl.brileto.designtest.utilities.Translations
import org.json.JSONObject

abstract class BaseLoginFragment : Fragment() {

    /**
     * Only the latest loading dialog is tracked. Each startLoadingDialog call overwrites this
     * reference.
     */
    var loadingDialog: ProgressDialog? = null
    var dialog: Dialog? = null
    var loginActivity: LoginActivity? = null
    /**
     * An empty Intent until something assigns it. performAutoLogin reads its data URI and
     * handleSuccess reads its extras, so with the default no QR branch and no open_link are
     * possible.
     */
    var intent: Intent = Intent()
    /**
     * Fragment that the logout button in handleAutoLoginFailure asks loginActivity to show.
     */
    var fragmentType: LoginActivity.FragmentTypes = LoginActivity.FragmentTypes.NORMAL

    abstract override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View

    fun closeDialogs() {
        loadingDialog?.safeDismiss()
        dialog?.safeDismiss()
    }

    /**
     * Only the tracked dialog is dismissed. The new dialog is shown from the builder but not
     * stored in dialog.
     */
    fun showAndClosePrevious(builder: AlertDialog.Builder) {
        dialog?.safeDismiss()
        builder.show()
    }

    fun startLoadingDialog(title: String) {
        loadingDialog = ProgressDialog.show(activity, null, title)
        loadingDialog?.show()
    }

    /**
     * The order sets priority: a "qr" query parameter wins over a stored token. With neither,
     * noAutologin runs, and it does nothing unless a subclass overrides it.
     */
    open fun performAutoLogin() {
        if (intent.data?.getQueryParameter("qr") != null) {
            AlmaLog.d("QR: ${intent.data?.getQueryParameter("qr")}")
            EIQRScanner.handleQrRequest(intent.data?.getQueryParameter("qr").orEmpty(), activity)
        } else if (SessionManager.getInstance().hasToken()) {
            performLoginWithSessionToken()
        } else {
            noAutologin()
        }
    }

    open fun noAutologin() { }

    fun baseColor(): AppColor {
        return AppColor(getString(R.string.style_base))
    }

    fun contrastColor(): AppColor {
        return AppColor(getString(R.string.style_contrast))
    }

    /**
     * Runs only on API 21+. The window is asked to draw a translucent status bar tinted with the
     * base style colour.
     */
    fun setStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = baseColor().toInt()

            val decorView = window.decorView

            // If the inverse of the base colour is exactly white, the flags are cleared and
            // default icons are kept. Otherwise API 23+ requests dark icons with the
            // light-status-bar flag, and older APIs clear the flags.
            if (baseColor().inverseColor().toInt() == Color.WHITE) {
                decorView.systemUiVisibility = 0
            } else {
                decorView.systemUiVisibility = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
            }
        }
    }

    /**
     * On failure this path goes to handleAutoLoginFailure, which offers retry and logout, not to
     * the plain handleFailure.
     */
    fun performLoginWithSessionToken() {
        startLoadingDialog(Translations.getString(this.activity, R.string.app_login_busy_normal))
        RestClient.defaultConnection.loginWithCurrentSession(
                object : RestClient.ResponseCallback{
                    override fun success(response: JSONObject) {
                        closeDialogs()
                        handleSuccess(response)
                    }

                    override fun fail(error: Exception) {
                        closeDialogs()
                        handleAutoLoginFailure(error)
                    }
                }, context = this.activity)
    }

    /**
     * Dismissing here keeps dialogs from outliving the visible activity. The request callbacks
     * call closeDialogs again when they arrive.
     */
    override fun onStop() {
        closeDialogs()
        super.onStop()
    }

    /**
     * The preset's base_url is trimmed and used as both the base and the container URL before any
     * request is made.
     */
    fun loginWithPreset(preset: ConfigOverrideLogin.Preset) {
        RestClient.baseUrl = preset.base_url.trim()
        RestClient.containerUrl = preset.base_url.trim()
        AppController.unique_tag = DeviceID.uniqueID(activity)
        RestClient.userType = preset.usertype
        AppController.set_eventinsight(preset.login_screen == LoginActivity.FragmentTypes.EVENTINSIGHT)
        // Branch priority: a guest screen first, then a non-blank token, then credentials only
        // when both are non-blank. If none matches, no request is sent.
        if(preset.login_screen == LoginActivity.FragmentTypes.GUEST){
            loginGuestOnlyApp()
        } else if(!preset.token.isBlank()){
            SessionManager.getInstance().updateSession(preset.token)
            RestClient.defaultConnection.loginWithCurrentSession(
                    defaultRestResponseCallback(R.string.app_login_busy_normal), context = this.activity)
        } else if(!preset.username.isBlank() && !preset.password.isBlank()) {
            // The username is saved before the request, so it is kept even if the login fails.
            activity.getSharedPreferences("UsernameStorage", Context.MODE_PRIVATE).edit().putString("username", preset.username).apply()
            RestClient.defaultConnection.loginWithCredentials(preset.username,
                    preset.password, defaultRestResponseCallback(R.string.app_login_busy_normal))
        }
    }

    open fun handleSuccess(json: JSONObject) {
        val authenticationResult = AuthenticationResult(json, null)
        if (activity != null) {
            // open_link may be null, and open_tab falls back to 0 when the extra is missing. The
            // login activity is finished only when the fragment is still attached.
            MainActivity.startNewMainActivity(activity, authenticationResult, intent.getStringExtra("open_link"), intent.getIntExtra("open_tab", 0))
            activity.finish()
        }
    }

    fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the dimension is missing, so the height is 0 then.
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * Shows a single-button alert unless the activity is gone or destroyed, which happens when the
     * response arrives after leaving the screen.
     */
    open fun handleFailure(error: Exception) {
        error.printStackTrace()
        activity?.let {
            if(!it.isDestroyedBackwardCompat()){
                val builder = AlertDialog.Builder(it)
                builder.setTitle(Translations.getString(it, R.string.app_login_error_title))
                builder.setMessage(Translations.errorTranslations(it, error))
                builder.setPositiveButton(Translations.getString(it, R.string.app_back_text), null)
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                showAndClosePrevious(builder)
            }
        }

    }

    fun handleAutoLoginFailure(error: Exception) {
        error.printStackTrace()
        // The callback can arrive after detach or destroy, and building a dialog on such an
        // activity is skipped.
        if(activity == null || activity.isDestroyedBackwardCompat()) return


        val builder = AlertDialog.Builder(activity)
        builder.setTitle(Translations.getString(activity, R.string.app_login_error_title))
        builder.setMessage(Translations.errorTranslations(this.activity, error))
        // Retry runs the whole auto-login decision again, so it can take a different branch, for
        // example if the "qr" parameter is now present.
        builder.setPositiveButton(Translations.getString(activity, R.string.app_error_login_retry), object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, which: Int) {
                performAutoLogin()
            }
        })
        // The session is forgotten even when loginActivity is null. In that case no fragment is
        // shown afterwards.
        builder.setNegativeButton(Translations.getString(activity, R.string.app_error_login_logout), object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, which: Int) {
                SessionManager.getInstance().forgetSession()
                loginActivity?.applyLoginFragment(fragmentType, null)
            }
        })
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        showAndClosePrevious(builder)
    }

    /**
     * The default endpoint is relative and is passed to loginWithGuest as it is.
     */
    fun loginGuestOnlyApp(url:String = "v3/view/authenticate") {
        RestClient.defaultConnection.loginWithGuest(defaultRestResponseCallback(R.string.app_login_busy_guest),url)
    }

    fun openClientQRScanner() {
        EIQRScanner.startQRScanner(this.activity, EIQRScanner.QR_SCAN_CODE)
    }

    /**
     * Creating the callback already shows the loading dialog, so it should be built right before
     * the request it belongs to. Both outcomes close dialogs first and then delegate to the
     * overridable handlers.
     */
    fun defaultRestResponseCallback(@StringRes waitText: Int): RestClient.ResponseCallback {
        startLoadingDialog(Translations.getString(this.activity, waitText))
        return object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                closeDialogs()
                handleSuccess(response)
            }

            override fun fail(error: Exception) {
                closeDialogs()
                handleFailure(error)
            }
        }
    }

    /**
     * Process-wide state shared by all login fragments. Null means no result has been stored.
     */
    companion object LoginFragment{
        private var isLoggedIn : AuthenticationResult? = null

        fun isLoggedIn(): AuthenticationResult? {
            return isLoggedIn
        }

        fun setLoggedIn(isLoggedIn: AuthenticationResult?) {
            this.isLoggedIn = isLoggedIn
        }
    }
}

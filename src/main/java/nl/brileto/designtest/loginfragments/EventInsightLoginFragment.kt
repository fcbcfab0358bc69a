/*
 * Builds the event login screen and decides, from the server's startup response, how the user gets
 * in. onCreateView inflates the layout, sizes the header logo, colours the controls from one
 * LoginColorObject and then runs performAutoLogin. onStart sends a startup request on every start.
 * The reply arrives as a sticky EventBus event, but the fragment only subscribes once noAutologin
 * has run, and onStop unsubscribes it again. The handler shows or hides the QR button. It then
 * either logs in as a guest once, guarded by AppController.disableAutoLogin, or switches to the
 * login form when registration is unavailable.
 */
package nl.brileto.designtest.loginfragments

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import nl.brileto.designtest.AppController
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.activities.EventInsightiLoginFormActivity
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.LoginColorObject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.margin
import org.jetbrains.anko.textColor

class EventInsightLoginFragment: BaseLoginFragment() {
    /**
     * Kept so the EventBus handler can reach views after onCreateView; it stays null until then,
     * and the handler's safe calls do nothing in that case.
     */
    var root_view: View? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = activity!!

        val backgroundColor = LoginColorObject(context)

        // Any string value other than exactly "false" turns on the full-size logo.
        val use_fullsize = resources.getString(R.string.has_fullsize_logo) != "false"

        val view = inflater!!.inflate(R.layout.ei_login_page, null)

        val icon = view.findViewById<ImageHolder>(R.id.headerlogo)
        val layout = icon.layoutParams as ConstraintLayout.LayoutParams
        // Full size means no margin, and "h,1:1" makes the height follow the width. Otherwise the
        // logo gets a 16dp margin and a plain square ratio.
        if (use_fullsize) {
            layout.margin = 0
            layout.dimensionRatio =  ("h,1:1")
        } else {
            layout.margin = activity!!.convertDpToPixel(16f)
            layout.dimensionRatio = "1:1"
        }
        icon.layoutParams = layout

        root_view = view


        // Pads the top by getStatusBarHeight so the content starts below the status bar.
        view.setPadding(0, getStatusBarHeight(), 0, 0)


        val regButton =          view.findViewById<TextView>(R.id.registerButtonText)
        regButton.background = createButtonBackground(backgroundColor)
        regButton.textColor = backgroundColor.buttonTextColor
        regButton.setOnClickListener{
            loginGuestOnlyApp()
        }

        val qrButton =          view.findViewById<ImageHolder>(R.id.qrButton)
        qrButton.setIcon("fa_qrcode", 30, backgroundColor.buttonTextColor)
        qrButton.background = createButtonBackground(backgroundColor)
        qrButton.setOnClickListener{
            openClientQRScanner()
        }

        // Opens the form on top of this screen without finishing it, unlike the startup handler
        // when registration is unavailable.
        val textView =          view.findViewById<TextView>(R.id.alreadyAccount)
        textView.setOnClickListener {
            val intent = Intent(activity, EventInsightiLoginFormActivity::class.java)
            startActivity(intent)
        }
        textView.textColor = backgroundColor.buttonAlternativeTextColor

        val footer =          view.findViewById<TextView>(R.id.footerText)
        footer.textColor = backgroundColor.footerTextColor


        val title =          view.findViewById<TextView>(R.id.contentTitle)
        title.textColor = backgroundColor.footerTextColor

        val content =          view.findViewById<TextView>(R.id.contentContent)
        content.textColor = backgroundColor.footerTextColor

        // The box colour is only applied when the resource is non-blank; otherwise the layout's
        // own background stays.
        if (resources.getString(R.string.ei_box_color).isNotBlank()) {
            val color = AppColor(resources.getString(R.string.ei_box_color))
            val container = view.findViewById<LinearLayout>(R.id.backgroundBox)
            container.backgroundColor = color.toInt()
        }

        // Runs last, so every view is already styled and wired when any login starts.
        performAutoLogin()
        AlmaLog.d("GOT STARTED")
        return view
    }

    /**
     * Creates a new drawable on each call, so the register and QR buttons never share one
     * instance. The corner radius is in pixels.
     */
    private fun createButtonBackground(backgroundColor: LoginColorObject): GradientDrawable {
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE
        shape.setColor(backgroundColor.buttonBackgroundColor)
        shape.cornerRadius = 10f
        return shape
    }

    /**
     * Being sticky, the last StartupResponse is delivered as soon as noAutologin registers, even
     * if it was posted earlier. The main thread is required for the visibility changes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStartupRequestResponse(event: RestClient.Companion.StartupResponse) {
        // Either flag shows the button; for example, showQr false with autoOpenQr true still makes
        // it visible.
        val show_qr = event.showQr || event.autoOpenQr
        if (show_qr) {
            root_view?.findViewById<ImageHolder>(R.id.qrButton)?.visibility = View.VISIBLE
        } else {
            root_view?.findViewById<ImageHolder>(R.id.qrButton)?.visibility = View.GONE
        }
        // Auto login
        if (event.autoLoginAsGuest) {
            // In guest-only mode without registration, the "already have an account" link is
            // hidden.
            if (!event.registrationAvailable) {
                root_view?.findViewById<TextView>(R.id.alreadyAccount)?.visibility = View.GONE
            }

            if (!AppController.disableAutoLogin) {
                loginGuestOnlyApp()
                // Set after the first guest login, so a later delivery of the sticky event, for
                // example after the next registration, does not log in again.
                AppController.disableAutoLogin = true
            }
        } else {
            // No guest mode and no registration leaves only the credentials form, so this screen
            // is replaced by it and closed.
            if (!event.registrationAvailable) {
                val intent = Intent(activity, EventInsightiLoginFormActivity::class.java)
                startActivity(intent)
                activity.finish()
            }
        }
    }

    /**
     * This is the only place the fragment subscribes, so startup responses are handled only when
     * the base class reports that there is no auto-login.
     */
    override fun noAutologin() {
        super.noAutologin()
        EventBus.getDefault().register(this)
    }

    override fun onStart() {
        super.onStart()
        RestClient.statupRequest()
    }


    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The debug extra replaces the base behaviour entirely. The stored session is cleared first
     * for any mode, and "disable" or an unknown mode then performs no login. For "user", missing
     * debug_user or debug_pass extras become empty strings.
     */
    override fun performAutoLogin() {
        if (intent.hasExtra("debug_autologin")) {
            SessionManager.instance.forgetSession()
            val mode = intent.getStringExtra("debug_autologin")
            if (mode == "user") {
                RestClient.defaultConnection.loginWithCredentials(
                        intent.getStringExtra("debug_user")?:"",
                        intent.getStringExtra("debug_pass")?:"",
                        defaultRestResponseCallback(R.string.app_login_busy_normal)
                )
                return
            } else if (mode == "guest") {
                loginGuestOnlyApp()
                return
            } else if (mode == "disable") {
                return
            }
        } else {
            super.performAutoLogin()
        }
    }
}

/*
 * Builds a login screen with a swipeable slide carousel, a row of indicator dots, and a login and
 * a guest button, then tries an automatic login right away. onCreateView inflates the layout,
 * keeps it in root_view, wires the pager adapter, redraws the dots on each page change, and calls
 * performAutoLogin last. performAutoLogin chooses between a debug login driven by intent extras, a
 * Facebook token login, and the base class behaviour. For the Facebook login it refreshes an
 * expired token first through an AccessTokenTracker. noAutologin, handleFailure and the
 * failed-refresh branch make relative_holder visible, so it appears when an automatic login does
 * not go ahead.
 */
package nl.brileto.designtest.loginfragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.facebook.AccessToken
import com.facebook.AccessTokenTracker

import kotlinx.android.synthetic.main.login_classi2.view.*
import kotlinx.android.synthetic.main.login_classi2_page.view.*

import nl.brileto.designtest.LoginPagesList
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.activities.ClassiLoginButtonsActivity
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setGradientBackground
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.extensions.setGradientBorder
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.LoginFunctions

import org.jetbrains.anko.margin

class ClassiLoginFragment : BaseLoginFragment() {
    /**
     * Holds the inflated layout so callbacks that run later (token refresh, failure handling) can
     * reach relative_holder; until onCreateView runs it is null and those ?.apply blocks do
     * nothing.
     */
    var root_view: View? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setStatusBar()
        // Inflated with a null parent; the fragment framework attaches the returned view to the
        // container itself.
        val view = inflater!!.inflate(R.layout.login_classi2, null)
        root_view = view
        view.setBackgroundColor(background.toInt())

        val slides = LoginPagesList.getList(activity)

        // Pushes the page holder down by the status bar height so the pager starts below the
        // status bar area.
        var params = view.view_page_holder.layoutParams as RelativeLayout.LayoutParams
        params.topMargin = getStatusBarHeight()
        AlmaLog.d("topmargin " + params.topMargin)
        // Assigning layoutParams back makes the view request a new layout, so the margin change
        // takes effect.
        view.view_page_holder.layoutParams = params

        val adapter = MyPagerAdapter(activity, slides)
        view.view_pager.adapter = adapter

        // Only onPageSelected does work: the whole dot row is rebuilt with the newly selected page
        // highlighted.
        view.view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                createDots(slides.size, position, view.dots_view)
            }
        })

        // Draws the first dot row by hand with page 0 active, because onPageSelected does not fire
        // for the starting page.
        createDots(slides.size, 0, view.dots_view)

        view.login_button.setBackgroundColor(ClassiLoginFragment.white.toInt())
        view.login_button.setTextColor(ClassiLoginFragment.orange.toInt())
        view.login_button.setOnClickListener {
            startActivity(Intent(activity, ClassiLoginButtonsActivity::class.java))
        }

        view.register_button.setGradientBackground(listOf(ClassiLoginFragment.orange.toInt(),
                ClassiLoginFragment.orange_dark.toInt()), listOf(0.0f,1.0f))
        view.register_button.setTextColor(ClassiLoginFragment.white.toInt())
        view.register_button.setOnClickListener {
            loginGuestOnlyApp()
        }

        // Called after root_view is set, so any auto-login path that reveals relative_holder finds
        // the view.
        performAutoLogin()

        return view
    }

    /**
     * Each page object is the page View itself: instantiateItem inflates a page and adds it to the
     * container, isViewFromObject matches a view to its object with ==, and destroyItem removes
     * that same view.
     */
    private inner class MyPagerAdapter(val context: Context, val slides: List<LoginPagesList.Slide>) : PagerAdapter() {

        override fun getCount(): Int {
            return slides.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val v = context.inflate(R.layout.login_classi2_page)

            val slide = slides[position]
            v.image.setImageResource(slide.image)
            v.title.text = slide.title
            v.title.setTextColor(ClassiLoginFragment.blue.toInt())
            v.text.text = slide.text
            v.text.setTextColor(ClassiLoginFragment.blue.toInt())


            v.setBackgroundColor(slide.background.toInt())

            container.addView(v)
            return v
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    /**
     * A debug_autologin intent extra takes priority over Facebook; with neither a debug extra nor
     * a Facebook token, the base class decides.
     */
    override fun performAutoLogin() {
        when {
            intent.hasExtra("debug_autologin") -> {
                // Clears any stored session first, so a debug login starts without a previous
                // session.
                SessionManager.instance.forgetSession()
                // "user" logs in with the debug_user and debug_pass extras, "guest" enters as a
                // guest, "disable" does nothing (relative_holder stays as it is), and any other
                // value only shows a toast.
                when (intent.getStringExtra("debug_autologin")) {
                    "user" -> RestClient.defaultConnection.loginWithCredentials(
                            intent.getStringExtra("debug_user"),
                            intent.getStringExtra("debug_pass"),
                            defaultRestResponseCallback(R.string.app_login_busy_normal)
                    )
                    "guest" -> {
                        loginGuestOnlyApp()
                    }
                    "disable" -> {
                        // do nothing
                    }
                    else -> {
                        // If loginActivity is null, the toast is skipped.
                        loginActivity?.apply {
                            Toast.makeText(this, "Unknown Login type " + intent.getStringExtra("debug_autologin"), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
            else -> {
                val accessToken = AccessToken.getCurrentAccessToken()
                if (accessToken != null) {
                    when {
                        // An expired token is not used directly: a tracker is registered, and a
                        // refresh is requested; the tracker's callback then continues the login.
                        accessToken.isExpired -> {
                            // Keep track of the access token that gets refreshed below.
                            mAccessTokenTracker = object : AccessTokenTracker() {
                                override fun onCurrentAccessTokenChanged(oldAccessToken: AccessToken, currentAccessToken: AccessToken?) {
                                    // Stops tracking on the first change, so the callback acts
                                    // only once per refresh.
                                    mAccessTokenTracker?.stopTracking()
                                    when {
                                        currentAccessToken != null -> {
                                            LoginFunctions.performFacebookLogin(activity, currentAccessToken.userId, currentAccessToken.token)
                                        }
                                        else -> {
                                            AlmaLog.d("Facebook user: https://www.facebook.com/" + oldAccessToken.userId)
                                            AlmaLog.e(Exception("Could not refresh facebook token"))
                                            Toast.makeText(activity, "Could not refresh facebook token", Toast.LENGTH_SHORT).show()
                                            root_view?.apply {
                                                relative_holder?.apply {
                                                    visibility = View.VISIBLE
                                                }
                                            }
                                            // continue with normal login if facebook is broken
                                            noAutologin()
                                        }
                                    }
                                }
                            }
                            // The tracker is created before this call so it is already listening
                            // when the refreshed token is reported.
                            AccessToken.refreshCurrentAccessTokenAsync()
                        }
                        else -> {
                            AlmaLog.d("Facebook user: https://www.facebook.com/" + accessToken.userId)
                            // With a valid token, the Facebook login is started and noAutologin
                            // runs at once, which also reveals relative_holder.
                            LoginFunctions.performFacebookLogin(activity, accessToken.userId, accessToken.token)
                            noAutologin()
                        }
                    }
                } else {
                    super.performAutoLogin()
                }
            }
        }
    }


    /**
     * Kept as a field so the tracker's own callback can stop it.
     */
    var mAccessTokenTracker: AccessTokenTracker? = null


    /**
     * Shared colour palette used by the buttons, the slide pages and the dots.
     */
    companion object {
        val facebook_dark = AppColor("#4267B2")
        val facebook_light = AppColor("#4267B2")

        val background = AppColor("#f9f9ff")
        val white = AppColor("#FFFFFF")
        val orange = AppColor("#FFB400")
        val orange_dark = AppColor("#EE6352")
        val blue = AppColor("#2F4858")
        val circle_color = AppColor("#086788")
    }

    /**
     * Rebuilds the dot row from scratch on every call. Sizes are converted from dp to pixels: each
     * dot is 15dp square with a 5dp margin. Example: count 3 and current_active 1 give one outline
     * dot, one filled dot and one outline dot.
     */
    fun createDots(count: Int, current_active: Int, dots: LinearLayout) {
        dots.removeAllViews()
        val margin = dots.context.convertDpToPixel(5f)
        val dot_size = dots.context.convertDpToPixel(15f)
        for (i in 0 until count) {
            val dot = View(dots.context)
            val dot_layout = LinearLayout.LayoutParams(dot_size, dot_size)
            dot_layout.margin = margin
            dot.layoutParams = dot_layout

            dot.background = ContextCompat.getDrawable(dots.context, R.drawable.cirle)
            // The active dot is filled with circle_color and has a zero border; the others are
            // white with a 4-wide circle_color border. If current_active is outside 0 until count,
            // every dot is drawn as an outline.
            if (i == current_active) {
                dot.setGradientBackgroundColor(ClassiLoginFragment.circle_color)
                dot.setGradientBorder(0, ClassiLoginFragment.circle_color)
            } else {
                dot.setGradientBackgroundColor(AppColor.white())
                dot.setGradientBorder(4, ClassiLoginFragment.circle_color)
            }

            dots.addView(dot)
        }
    }

    /**
     * Runs the base handling, then shows relative_holder.
     */
    override fun noAutologin() {
        super.noAutologin()
        root_view?.apply {
            relative_holder?.apply {
                visibility = View.VISIBLE
            }
        }
    }

    override fun handleFailure(error: Exception) {
            // Reveals relative_holder before the base failure handling runs.
            root_view?.apply {
                relative_holder?.apply {
                    visibility = View.VISIBLE
                }
            }
        super.handleFailure(error)
    }
}

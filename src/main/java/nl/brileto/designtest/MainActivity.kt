package nl.brileto.designtest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity

import androidx.drawerlayout.widget.DrawerLayout

import com.google.firebase.iid.FirebaseInstanceId

import nl.brileto.designtest.activities.EIQRScanner
import nl.brileto.designtest.callbacks.AlmanCallbackWithReturn
import nl.brileto.designtest.elements.CustomBottomBar
import nl.brileto.designtest.extensions.getAuthenticationResult
import nl.brileto.designtest.extensions.putAuthenticationResult
import nl.brileto.designtest.extensions.putLink
import nl.brileto.designtest.extensions.putPage
import nl.brileto.designtest.extensions.putParentNode
import nl.brileto.designtest.loginfragments.BaseLoginFragment
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.MyFirebaseInstanceIdService
import nl.brileto.designtest.utilities.events.CheckIfAppIsOnlineBroadcast

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The main shell after login: a stack of PageFragments per tab (BigFragmentManager), the tab bar
 * and the navigation drawer with the `navigation` page of the authentication result.
 */
class MainActivity : BaseActivity() {
    val bigFragmentManager = BigFragmentManager(this)
    var authenticationResult: AuthenticationResult? = null
    lateinit var tabManager: CustomBottomBar
    var bottomSheetUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabManager = findViewById(R.id.tab_manager)

        val auth = intent.getAuthenticationResult()
        if (auth == null) {
            // The login result is gone (e.g. the process was restarted): log in again
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        authenticationResult = auth
        BaseLoginFragment.setLoggedIn(auth)

        // A notification may ask for a page: the root page of the tab opens it
        val openLink = intent.getStringExtra("open_link")
        if (!openLink.isNullOrBlank()) {
            auth.open_page = Link.applyString(openLink)
        }

        tabManager.setTabCallback({ index -> openTab(index) }, { bigFragmentManager.closeStack() })
        setTabs(auth)
        setNavigation(auth)
        selectTab(intent.getIntExtra("open_tab", 0))

        auth.offlineUrl?.takeIf { it.isNotBlank() }?.let { Async.startMainOfflineDownloadTask(it) }
        auth.offlineImageUrl?.takeIf { it.isNotBlank() }?.let { Async.startMainOfflineImageDownloadTask(it) }

        try {
            FirebaseInstanceId.getInstance().token?.let { MyFirebaseInstanceIdService.storeFcmToken(it) }
        } catch (e: IllegalStateException) {
            AlmaLog.e(e)
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /** A push message asks whether the app is in the foreground, to leave out its notification. */
    @Subscribe
    fun onCheckIfAppIsOnline(event: CheckIfAppIsOnlineBroadcast) {
        event.callback()
    }

    fun setTabs(auth: AuthenticationResult) {
        authenticationResult = auth
        tabManager.icon_highlight = auth.colorWithName(Node.Colors.SelectedIconColor)
        tabManager.icon_lowlight = auth.colorWithName(Node.Colors.DeselectedIconColor)
        tabManager.background_highlight = auth.colorWithName(Node.Colors.SelectedTabBackgroundColor)
        tabManager.setColor(auth.colorWithName(Node.Colors.BaseColor), auth.colorWithName(Node.Colors.HighlightColor))
        tabManager.updateButtons(auth.tabs)
        if (auth.tabs.size > 1) tabManager.show() else tabManager.hide()
    }

    fun setTabBadge(index: Int, badge: Int?) {
        tabManager.setBadge(index, badge)
    }

    fun selectTab(index: Int) {
        tabManager.selectAndPaintView(index)
        openTab(index)
    }

    /** Replaces the stack by the root page of the tab; the first tab is the page of the login result. */
    private fun openTab(index: Int) {
        val auth = authenticationResult ?: return
        val tab = auth.tabs.getOrNull(index)
        val root = PageFragment.newInstance(this, index)
        val args = Bundle()
        if (tab != null) {
            args.putLink(tab.link)
        }
        if (tab == null || index == 0) {
            args.putPage(auth.page)
        }
        args.putParentNode(auth)
        root.arguments = args
        bigFragmentManager.replace(root, BigFragmentManager.Animation.FADE)
    }

    private fun setNavigation(auth: AuthenticationResult) {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val navigation = auth.navigation
        if (navigation == null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            return
        }
        val fragment = PageFragment.newInstance(this, -1)
        fragment.isNavigationDrawer = true
        val args = Bundle()
        args.putPage(navigation)
        args.putParentNode(auth)
        fragment.arguments = args
        // Pages opened from the drawer replace the stack
        fragment.setLinkInterceptor(AlmanCallbackWithReturn { link ->
            link.isTopFromNavigation = true
            drawer.closeDrawer(Gravity.START)
            link
        })
        supportFragmentManager.beginTransaction()
                .replace(R.id.navigation_holder, fragment)
                .commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // QR codes scanned for a page (intern-scan) come back here
        if (!EIQRScanner.handleOnActivityResult(requestCode, resultCode, data, this)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun onBackOfAction() {
        bigFragmentManager.popTop()
    }

    fun closePageOnTopOrCloseApplication() {
        if (bigFragmentManager.hasItemsOnStack()) {
            bigFragmentManager.popTop()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START)
        } else {
            closePageOnTopOrCloseApplication()
        }
    }

    companion object {
        fun startNewMainActivity(activity: Activity, auth: AuthenticationResult, openLink: String? = null, openTab: Int = 0) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putAuthenticationResult(auth)
            if (openLink != null) {
                intent.putExtra("open_link", openLink)
            }
            intent.putExtra("open_tab", openTab)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
        }
    }
}

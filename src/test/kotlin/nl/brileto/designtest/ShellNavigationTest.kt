package nl.brileto.designtest

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.net.NetworkInfo
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import nl.brileto.designtest.elements.CustomBottomBar
import nl.brileto.designtest.nativemodules.wieowie.Wieowie
import nl.brileto.designtest.nativemodules.wieowie.WieowieView
import nl.brileto.designtest.utilities.Translations
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandInBackend

/** The main shell (tabs, stack, drawer), page loading, navigation links, the bottom-sheet popup and search (user shelly, content/shell.json). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ShellNavigationTest {
    private lateinit var backend: StandInBackend

    @Before fun up() { backend = startBackendOnAFreePort() }
    @After fun down() { backend.stop() }

    private fun tapTab(bar: CustomBottomBar, index: Int, count: Int = 2) {
        Thread.sleep(450)
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.width * (2 * index + 1f) / (2 * count), bar.height / 2f, 0))
    }

    /** The user pulls the page down. */
    private fun pull(main: MainActivity) {
        val swipe = top(main).findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
        assertTrue(swipe.isEnabled)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun login(): MainActivity = loginAndOpenMain("shelly", "shell").also { assertTrue(shows(it, "Shell start")) }

    private fun openLinks(main: MainActivity): MainActivity = main.also { tap(top(it), "Open links"); assertTrue(shows(it, "Tab zero text")) }

    @Test
    fun tabsStackAndDrawer() {
        val main = login()
        val bar = main.tabManager
        assertEquals(View.VISIBLE, bar.visibility)
        tapTab(bar, 1)
        assertTrue(shows(main, "About you"))
        assertEquals(1, bar.getCurrentTabIndex())
        tapTab(bar, 0)
        assertTrue(shows(main, "Shell start"))

        tap(top(main), "Open detail")
        assertTrue(shows(main, "Detail text"))
        assertTrue(main.bigFragmentManager.hasItemsOnStack())
        main.onBackPressed()
        assertTrue(shows(main, "Shell start"))
        assertFalse(main.bigFragmentManager.hasItemsOnStack())

        // The menu button at the top left opens the drawer with the navigation page
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        var moving = false
        drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) { if (newState != DrawerLayout.STATE_IDLE) moving = true }
        })
        top(main).findViewById<View>(R.id.header_back_img_holder).performClick()
        assertTrue(idleUntil { moving || drawer.isDrawerOpen(Gravity.START) })
        // (the drawer's slide does not run here, so its holder stays invisible: look at the page in it)
        val nav = main.supportFragmentManager.findFragmentById(R.id.navigation_holder)!!.view!!
        assertTrue(idleUntil { texts(nav).contains("Log out") })

        // A drawer link replaces the stack
        tap(top(main), "Open detail")
        assertTrue(shows(main, "Detail text"))
        tap(nav, "Form")
        assertTrue(shows(main, "About you"))
        assertFalse(main.bigFragmentManager.hasItemsOnStack())
    }

    @Test
    fun pageLoadsRefreshesAndComesFromTheCacheOffline() {
        val main = login()
        tap(top(main), "Open detail")
        // The page's load_more_link is followed and its groups appended; its actions set the tab badge
        assertTrue(shows(main, "More item"))
        assertTrue(idleUntil { texts(main.tabManager).contains("4") })
        assertEquals("Detail", top(main).findViewById<TextView>(R.id.header_title).text.toString())
        assertEquals(View.VISIBLE, top(main).findViewById<View>(R.id.header_back_img_holder).visibility)
        assertEquals("false", backend.lastRequest("v3/shell/detail")!!.params["refresh"])

        // Pull to refresh: an unchanged page (same hash) is not drawn again
        val page = main.bigFragmentManager.getCurrentActive()!!.getPage()
        pull(main)
        assertTrue(idleUntil { backend.lastRequest("v3/shell/detail")!!.params["refresh"] == "true" })
        idleUntil(1500) { false }
        assertTrue(page === main.bigFragmentManager.getCurrentActive()!!.getPage())
        // a changed page is
        backend.content.getJSONObject("pages").getJSONObject("v3/shell/detail").getJSONArray("groups")
            .getJSONObject(0).getJSONArray("widgets").getJSONObject(0).put("text", "Detail text 2")
        pull(main)
        assertTrue(shows(main, "Detail text 2"))

        // Offline the page comes from the cache, with a notice
        main.onBackPressed()
        assertTrue(shows(main, "Shell start"))
        backend.stop()
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java).getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.DISCONNECTED)
        tap(top(main), "Open detail")
        assertTrue(shows(main, "Detail text 2"))
        assertTrue(shows(main, Translations.getString(main, R.string.app_error_no_connection_got_content)))
    }

    @Test
    fun aPageThatCannotBeLoadedOffersARetry() {
        val main = login()
        backend.stop()
        tap(top(main), "Open links")
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(Translations.getString(main, R.string.app_error_no_connection), shadowOf(dialog).title.toString())
        backend = StandInBackend(backend.port).start()
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(shows(main, "Tab zero text"))
    }

    @Test
    fun linksThatChangeThePage() {
        val main = openLinks(login())
        assertFalse(texts(top(main)).contains("Extra text"))
        assertFalse(texts(top(main)).contains("Tab one text"))
        tap(top(main), "Toggle extra")
        assertTrue(shows(main, "Extra text"))
        tap(top(main), "Show tab one")
        assertTrue(shows(main, "Tab one text"))
        assertFalse(texts(top(main)).contains("Tab zero text"))
        tap(top(main), "Refresh")
        assertTrue(idleUntil { backend.lastRequest("v3/shell/links")?.params?.get("refresh") == "true" })

        // update asks to go to the store (one is installed)
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=nl.eventinsight.app708"))
        shadowOf(main.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply { activityInfo = ActivityInfo().apply {
            packageName = "org.example.store"; name = "Store"; applicationInfo = ApplicationInfo().apply { packageName = "org.example.store" } } })
        tap(top(main), "Update")
        val update = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(texts(update.window!!.decorView).contains(main.getString(R.string.app_outdated_app_title)))
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        assertEquals(market.data, shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)
        // test-loop opens its links one after another: a tab badge, then the native Wieowie screen
        tap(top(main), "Test loop")
        assertTrue(runUntil { texts(main.tabManager).contains("7") })
        var started: Intent? = null
        assertTrue(runUntil(3000) { started = shadowOf(main).nextStartedActivity; started != null })
        val wieowie = Robolectric.buildActivity(Wieowie::class.java, started).setup().get()
        assertTrue(wieowie.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is WieowieView)

        // A sequence: set a tab badge, then open a page with in-page tabs
        tap(top(main), "Sequence")
        assertTrue(idleUntil { texts(main.tabManager).contains("2") })
        assertTrue(shows(main, "Tab A text"))
        tap(top(main), "To second")
        assertTrue(shows(main, "Tab B text"))
        main.onBackPressed()

        // Forward loads another page into the same place of the stack
        tap(top(main), "Forward")
        assertTrue(shows(main, "More item"))
        main.onBackPressed()
        assertTrue(shows(main, "Shell start"))

        // A long page: scroll to a group, blink the widgets of a group, back to the top, and a delayed back
        tap(top(main), "Open long")
        tap(top(main), "Scroll to end")
        assertTrue(runUntil { texts(top(main)).let { "End text" in it && "Long top text" !in it } })
        // (animations finish at once here: the group's widgets end fully shown)
        val endRow = generateSequence(viewWithText(top(main), "End text")) { it.parent as? View }.first { it.parent is RecyclerView }
        endRow.alpha = 0.5f
        tap(top(main), "Blink end")
        assertTrue(runUntil { endRow.alpha == 1f })
        tap(top(main), "To top")
        assertTrue(runUntil { texts(top(main)).contains("Long top text") })
        tap(top(main), "Slow back")
        assertTrue(main.bigFragmentManager.hasItemsOnStack())
        assertTrue(runUntil { !main.bigFragmentManager.hasItemsOnStack() })
        assertTrue(shows(main, "Shell start"))
    }

    @Test
    fun linksThatMoveThroughTheStack() {
        val main = openLinks(login())

        // A page sliding in from the bottom starts a new stack without tab bar; it closes after a click
        tap(top(main), "Bottom page")
        assertTrue(shows(main, "Bottom text"))
        assertEquals(View.GONE, main.tabManager.visibility)
        tap(top(main), "Badge and close")
        assertTrue(idleUntil { texts(main.tabManager).contains("3") })
        assertTrue(shows(main, "Tab zero text"))
        assertEquals(View.VISIBLE, main.tabManager.visibility)
        // stack-close closes that new stack only
        tap(top(main), "Bottom page")
        assertTrue(shows(main, "Bottom text"))
        tap(top(main), "Deeper")
        assertTrue(shows(main, "Deeper text"))
        tap(top(main), "Close all")
        assertTrue(shows(main, "Tab zero text"))

        // multi-link: a dialog of set-value links
        tap(top(main), "Colour")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(idleUntil { texts(dialog.window!!.decorView).containsAll(listOf("Pick a colour", "Red", "Blue")) })
        tap(dialog.window!!.decorView, "Blue")
        assertTrue(shows(main, "Blue"))

        val before = backend.requests.size
        tap(top(main), "Nothing")
        idleUntil(500) { false }
        assertEquals(before, backend.requests.size)
        assertTrue(shows(main, "Tab zero text"))

        tap(top(main), "Go back")
        assertTrue(shows(main, "Shell start"))
        openLinks(main)
        tap(top(main), "Form tab")
        assertTrue(shows(main, "About you"))
        assertEquals(1, main.tabManager.getCurrentTabIndex())
        assertFalse(main.bigFragmentManager.hasItemsOnStack())
    }

    @Test
    fun popupShowsTheServerPageInABottomSheet() {
        val main = login()
        tap(top(main), "Open sheet")
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        var sheet = ShadowDialog.getLatestDialog()
        assertTrue(idleUntil { texts(sheet.window!!.decorView).containsAll(listOf("Sheet text", "Sheet footer")) })
        // popup-close closes it; opened again, a link in it opens its page
        tap(sheet.window!!.decorView, "Close sheet")
        assertTrue(runUntil { !sheet.isShowing })
        tap(top(main), "Open sheet")
        assertTrue(runUntil { ShadowDialog.getLatestDialog().let { it !== sheet && it.isShowing } })
        sheet = ShadowDialog.getLatestDialog()
        tap(sheet.window!!.decorView, "Sheet detail")
        assertTrue(shows(main, "Detail text"))
        assertFalse(sheet.isShowing)
    }

    @Test
    fun searchAsksTheBackendAndSearchPagesFilterThemselves() {
        val main = login()
        Thread.sleep(450)
        top(main).findViewById<View>(R.id.header_right_search_holder).performClick()
        assertTrue(idleUntil { main.bigFragmentManager.hasItemsOnStack() })
        val field = top(main).findViewById<EditText>(R.id.header_search_field)
        assertTrue(idleUntil { field.visibility == View.VISIBLE })
        field.setText("lo")
        assertTrue(shows(main, "London"))
        assertFalse(texts(top(main)).contains("Paris"))
        assertEquals("lo", backend.lastRequest("v3/shell/search")!!.params["q"])
        // The header's clear button empties the query, and on an empty query closes the search
        val clear = top(main).findViewById<View>(R.id.header_search_clear)
        clear.performClick()
        assertEquals("", field.text.toString())
        clear.performClick()
        assertTrue(shows(main, "Shell start"))

        tap(top(main), "Open list")
        assertTrue(shows(main, "Banana bread"))
        top(main).findViewById<EditText>(R.id.search_on_page_text).setText("dessert")
        assertTrue(idleUntil { texts(top(main)).let { "Apple pie" in it && "Cherry tart" in it && "Banana bread" !in it } })
    }
}

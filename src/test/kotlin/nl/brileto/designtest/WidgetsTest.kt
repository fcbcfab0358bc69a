package nl.brileto.designtest

import android.app.Activity
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.brileto.designtest.structure.Node.Colors
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.support.WidgetScrollAdapter
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.widgets.TextFieldWidget
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandInBackend

/** Every widget type renders from its data (user "widgets", content/widgets.json: one page per family). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h12000dp")
class WidgetsTest {
    private lateinit var backend: StandInBackend

    @Before fun up() {
        backend = StandInBackend().start()
    }
    @After fun down() { backend.stop() }

    /** Taps the view showing [text] (its clickable ancestor), after the app's double-tap guard has passed. */
    private fun tap(root: View, text: String) {
        Thread.sleep(450)
        var v: View? = viewWithText(root, text) ?: throw AssertionError("'$text' is not shown: ${texts(root)}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    /** Logs in as the widgets user, opens the [family] page from its home and checks that it shows [expected]. */
    private fun open(family: String, vararg expected: String): MainActivity {
        val main = loginAndOpenMain("widgets", "pw")
        assertTrue(shows(main, family))
        tap(top(main), family)
        if (!shows(main, expected.first())) throw AssertionError("'${expected.first()}' not in ${texts(top(main))}")
        val shown = texts(top(main))
        expected.forEach { assertTrue("'$it' not in $shown", it in shown) }
        return main
    }

    /** Taps [text] on the page and checks that its link opened the target page. */
    private fun opensLink(main: MainActivity, text: String) {
        tap(top(main), text)
        assertTrue(shows(main, "Target page"))
    }

    @Test
    fun baseTextWidgetsShowTheirDataAndStyle() {
        val main = open("base-text", "Plain text one", "Styled text two", "Explanation text", "Value one", "Alert text",
            "Accept title", "Accept text", "Big accept title", "Header title", "Header subtitle", "Profile title", "Profile subtitle", "Share B",
            "Notification title", "Badge info title", "Message info title", "Message info text", "Unimplemented widget: no_such_widget")
        // Colours come from the node chain: the page's text colour, unless the widget has its own
        assertEquals(AppColor("#225588").toInt(), (viewWithText(top(main), "Plain text one") as TextView).currentTextColor)
        assertEquals(AppColor("#123456").toInt(), (viewWithText(top(main), "Styled text two") as TextView).currentTextColor)
        assertEquals(View.VISIBLE, top(main).findViewById<View>(R.id.swipe_layout).visibility)
    }

    @Test
    fun baseButtonWidgetsShowTheirDataAndOpenTheirLink() {
        val main = open("base-buttons", "Button one", "Icon left", "Icon right", "Row A", "Row B", "Center button", "Option B",
            "Navigate", "Tab A")
        opensLink(main, "Button one")
    }

    @Test
    fun eiWidgetsShowTheirDataAndOpenTheirLink() {
        val main = open("ei", "Ei text", "Ei title", "Ei key", "Ei value", "Block B sub", "Ei question", "Ei advert", "Ei contact",
            "4", "Ei activity", "Icon text", "Ei button", "Ei form link", "Ei event", "11:00", "Wall poster", "Wall content",
            "Ei rating", "Ei dating", "Utrecht", "Talk A", "Ei value text", "Big value", "Ei new image", "Ei profile image")
        opensLink(main, "Ei button")
    }

    @Test
    fun classiWidgetsShowTheirDataAndOpenTheirLink() {
        val main = open("classi", "Classi text", "Classi title", "Heading line2", "Classi large heading", "New", "Classi person heading",
            "B1", "Show more", "Explain button", "Alert action", "Notif text", "Classi message", "Classi value", "Classi info",
            "Badge X", "Icon two", "To 17", "Classi navigate", "Classi button", "Classi row B", "Cloud B", "Course line", "L2", "BC",
            "Block more", "Classi person", "Classi person ext", "Classi profile", "Classi participant", "CB", "Track 3",
            "Location header", "Classi value text", "Classi check", "Check person", "Check person ext", "Classi cycle",
            "Classi lesson", "Classi new image", "Classi scan")
        opensLink(main, "Classi navigate")
    }

    @Test
    fun mediaEventsSocialMapAndGuestWidgetsShowTheirData() {
        open("base-media", "Album one", "Video row", "2 May", "Advert one")
        open("base-events", "Calendar row", "Event row", "Presence", "Availability", "Lesson", "Category", "Member row", "Participant")
        open("base-social", "Reactor", "Reaction message", "Like it", "Stamp card", "3/10", "Product value", "9.95", "Product row",
            "CODE1", "Message row text")
        open("base-maps", "Announcement", "Discussion text")
        open("guest", "Guest A", "Mosaic B", "Lustrum A", "Powered lustrum", "Mono A", "Powered mono")
    }

    @Test
    fun aFullScreenWidgetSwitchesThePageToTheSingleList() {
        val main = open("fullscreen", "Countdown title", "Countdown text", "DAGEN")
        assertEquals(View.VISIBLE, top(main).findViewById<View>(R.id.swipe_layout_single).visibility)
        assertEquals(View.GONE, top(main).findViewById<View>(R.id.swipe_layout).visibility)
    }

    @Test
    fun theDatingWidgetPostsLikesAndLoadsTheNextBatch() {
        val main = open("dating", "Dana", "Eli")
        top(main).findViewById<View>(R.id.accept_circle).performClick()
        top(main).findViewById<View>(R.id.accept_circle).performClick()
        assertTrue(shows(main, "Finn"))
        assertTrue(backend.lastRequest("v3/widgets/dating/like/1") != null)
        assertEquals("1,2", backend.lastRequest("v3/widgets/dating/batch")!!.params["excluded"])
        assertEquals("You and Eli like each other", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun coloursInheritThroughTheNodeChain() {
        val page = Page(JSONObject("""{"style": {"text_color": "#111111", "base": "#222222"}, "groups": [{"identifier": "g",
            "style": {"base": "#333333"}, "widgets": [{"widget-type": "text_field_widget", "id": "a", "text": "a"},
            {"widget-type": "text_field_widget", "id": "b", "text": "b", "style": {"text_color": "#444444"}}]}]}"""), null)
        val (a, b) = page.groups[0].widgets
        assertEquals(AppColor("#111111").toInt(), a.colorWithName(Colors.TextColor).toInt())
        assertEquals(AppColor("#333333").toInt(), a.colorWithName(Colors.BaseColor).toInt())
        assertEquals(AppColor("#444444").toInt(), b.colorWithName(Colors.TextColor).toInt())
        assertEquals(AppColor("#969696").toInt(), b.colorWithName(Colors.ContrastColor).toInt())
    }

    @Test
    fun theScrollAdapterRedrawsOnlyWhenContentHashesChange() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        fun text(id: String, text: String) = TextFieldWidget(JSONObject().put("id", id).put("text", text), null)
        val first = text("a", "one")
        val adapter = WidgetScrollAdapter(listOf(first, text("b", "two")), activity, list)
        list.adapter = adapter
        var changes = 0
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { changes++ }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { changes++ }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { changes++ }
        })
        adapter.update(listOf(text("a", "one again"), text("b", "two again")))
        assertEquals(0, changes)
        assertSame(first, adapter.items[0])
        adapter.update(listOf(first, text("c", "three")))
        assertTrue(changes > 0)
        assertEquals("three", (adapter.items[1] as TextFieldWidget).text)
    }
}

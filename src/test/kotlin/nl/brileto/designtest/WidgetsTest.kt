package nl.brileto.designtest

import android.app.Activity
import android.app.Fragment
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import nl.brileto.designtest.classiwidgets.ClassiMessageWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.structure.Node.Colors
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.support.WidgetScrollAdapter
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.widgets.PhotoSliderWidget
import nl.brileto.designtest.widgets.SoundcloudWidget
import nl.brileto.designtest.widgets.TextFieldWidget
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowDialog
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

    /** The views of [type] under [root]. */
    private fun <T : View> viewsOf(root: View, type: Class<T>): List<T> =
        listOfNotNull(type.takeIf { it.isInstance(root) }?.cast(root)) +
            ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { viewsOf(g.getChildAt(it), type) } } ?: emptyList())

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
        // The load-more widget at the end loads the next part as soon as it is shown, and goes
        assertTrue(shows(main, "Loaded part"))
        assertTrue("Load More..." !in texts(top(main)))
        opensLink(main, "Button one")
    }

    @Test
    fun eiWidgetsShowTheirDataAndOpenTheirLink() {
        val main = open("ei", "Ei text", "Ei title", "Ei key", "Ei value", "Block B sub", "Ei question", "Ei advert", "Ei contact",
            "4", "Ei activity", "Icon text", "Ei button", "Ei form link", "Ei event", "11:00", "Wall poster", "Wall content",
            "Ei rating", "Ei dating", "Utrecht", "Talk A", "Ei value text", "Big value", "Ei new image", "Ei profile image")
        // With no conversations the chat overview shows an empty list once the chat database has answered
        assertTrue(idleUntil { top(main).findViewById<View>(R.id.chat_status).visibility == View.GONE })
        assertEquals(0, top(main).findViewById<ViewGroup>(R.id.chat_holder).childCount)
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
        assertNotNull("the Classi icons' font", IconFactory.getBitmap(main, "cl-chevron-right", 30, AppColor.black()))
        // A row that the list binds again, from a message with an icon to one without an image, no longer shows the icon
        val list = top(main).findViewById<RecyclerView>(R.id.my_recycler_view)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { viewWithText(it, "Classi message") != null }
        val bind = { image: String -> ClassiMessageWidget(JSONObject().put("id", "m-$image").put("image", image), null).runBack(main, row) }
        bind("cl_chevron_right")
        assertTrue(runUntil { row.findViewById<ImageHolder>(R.id.image).drawable is BitmapDrawable })
        bind("")
        assertTrue(runUntil { row.findViewById<ImageHolder>(R.id.image).drawable !is BitmapDrawable })
        opensLink(main, "Classi navigate")
        // The calendar pages through weeks, each loaded from its link with week=N; a week without particles shows the empty widgets
        val calendar = open("classi-calendar", "THIS WEEK", "NEXT WEEK")
        val weeks = { backend.requests.filter { it.path == "v3/widgets/calendar" }.map { it.params["week"] } }
        assertTrue(runUntil { "Lesson week 0" in texts(top(calendar)) })
        assertTrue(top(calendar).findViewById<View>(R.id.next_week).width > 0)
        top(calendar).findViewById<View>(R.id.next_week_holder).performClick()
        assertTrue(runUntil { top(calendar).findViewById<TextView>(R.id.this_week).text.toString() == "NEXT WEEK" })
        assertTrue("No lessons" in texts(top(calendar)))
        assertTrue(weeks().containsAll(listOf("0", "1")))
    }

    @Test
    fun mediaEventsSocialMapAndGuestWidgetsShowTheirData() {
        val media = open("base-media", "Album one", "Video row", "2 May", "Advert one")
        // A slide that the system makes again from its arguments, as after a rotation, still opens the gallery with every photo
        val slides = viewsOf(top(media), ViewPager::class.java).firstNotNullOf { it.adapter as? PhotoSliderWidget.ImageSliderAdapter }
        val remade = Fragment.instantiate(media, PhotoSliderWidget.ImageSliderFragment::class.java.name, slides.getItem(0).arguments)
        media.fragmentManager.beginTransaction().add(remade, "remade").commitNow()
        remade.view!!.findViewById<View>(R.id.imageHolder).performClick()
        assertEquals(2, viewsOf(ShadowDialog.getLatestDialog().window!!.decorView, ViewPager::class.java).single().adapter!!.count)
        // The photo slider's dots tell the selected slide from the others
        val dots = top(media).findViewById<ViewGroup>(R.id.pager_dots)
        val dotColor = { dot: View -> ((dot as ImageView).drawable.current as GradientDrawable).color!!.defaultColor }
        val (selected, others) = (0 until dots.childCount).map { dots.getChildAt(it) }.partition { it.isSelected }
        assertTrue(others.isNotEmpty() && dotColor(selected.single()) !in others.map(dotColor))
        // The audio player lists its tracks and plays the first; a tapped track plays next (the host's player stands in for decoding)
        val audio = open("soundcloud", "Artist A - Song A", "Song A", "Song B", "Artist B")
        tap(top(audio), "Song B")
        assertTrue(runUntil { "Artist B - Song B" in texts(top(audio)) && SoundcloudWidget.player.isPlaying })
        // Its play button, already on the screen, shows the pause icon while it plays and the play icon once tapped to pause
        val player = audio.bigFragmentManager.getCurrentActive()!!.currentActiveWidgets.filterIsInstance<SoundcloudWidget>().single()
        val play = top(audio).findViewById<ImageHolder>(R.id.play)
        val showsIcon = { icon: String -> (play.drawable as BitmapDrawable).bitmap === IconFactory.getBitmap(audio, icon, 30, player.colorWithName(Colors.ContrastColor)) }
        assertTrue(runUntil { showsIcon(player.pause_icon) })
        play.performClick()
        assertTrue(runUntil { showsIcon(player.play_icon) })
        open("base-events", "Calendar row", "Event row", "Presence", "Availability", "Lesson", "Category", "Member row", "Participant",
            "March 2026", "February", "April", "Mon", "15")
        val social = open("base-social", "Reactor", "Reaction message", "Like it", "Stamp card", "3/10", "Product value", "9.95", "Product row",
            "CODE1", "Message row text", "Wall title", "Wall text", "Read on", "1 hour ago", "{1} 5 {2} 2")
        // The wall item's count line ({1}/{2} become the like and comment icons) counts a like given here
        top(social).findViewById<View>(R.id.thumb_up_button).performClick()
        assertTrue(runUntil { backend.lastRequest("v3/widgets/like") != null && "{1} 6 {2} 2" in texts(top(social)) })
        // The address map is as high as its size asks
        val maps = open("base-maps", "Announcement", "Discussion text")
        assertEquals(maps.convertDpToPixel(400f), viewsOf(top(maps), MapView::class.java).single().layoutParams.height)
        open("guest", "Guest A", "Mosaic B", "Lustrum A", "Powered lustrum", "Mono A", "Powered mono")
    }

    @Test
    fun fullScreenWidgetsSwitchThePageToTheSingleList() {
        val main = open("fullscreen", "Countdown title", "Countdown text", "DAGEN")
        assertEquals(View.VISIBLE, top(main).findViewById<View>(R.id.swipe_layout_single).visibility)
        assertEquals(View.GONE, top(main).findViewById<View>(R.id.swipe_layout).visibility)
        // Map pages hand their markers and routes to the map once it is ready (ShadowMapView stands in for the renderer);
        // the municipality widget's list shows its points with their distance from its centre
        val markerOf = mapOf("maps" to "Stage", "ei-map" to "Ei stage", "municipality-location" to "Library")
        for (page in listOf("maps", "ei-map", "municipality-location", "ei-interactive-map")) {
            main.onBackPressed()
            tap(top(main), page)
            assertTrue(runUntil { top(main).findViewById<View>(R.id.swipe_layout_single).visibility == View.VISIBLE })
            if (page != "ei-interactive-map") assertEquals(1, viewsOf(top(main), MapView::class.java).size)
            markerOf[page]?.let { title -> assertTrue("no marker $title", runUntil { title in ShadowMapView.markers }) }
            if (page == "municipality-location") assertTrue(texts(top(main)).containsAll(listOf("Library", "Culture", "(1.111 km)")))
        }
        assertEquals(LatLng(52.09, 5.12), ShadowMapView.markers["Stage"])
        assertEquals(LatLng(52.1, 5.12), ShadowMapView.markers["Library"])
        assertEquals(listOf(LatLng(52.09, 5.12), LatLng(52.1, 5.13)), ShadowMapView.routes.single())
        // The interactive map draws its shapes on the loaded image; a tap on a shape opens its popup, whose button follows its link
        val map = top(main).findViewById<ImageView>(R.id.myZoomageView)
        assertTrue(runUntil { map.drawable != null })
        assertEquals(View.GONE, top(main).findViewById<View>(R.id.progress).visibility)
        val (x, y) = map.width / 2f to map.height / 2f
        val now = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.window?.decorView?.let { "Hall A" in texts(it) } == true })
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "Open hall")
        assertTrue(shows(main, "Target page"))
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

package nl.brileto.designtest

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import androidx.viewpager.widget.ViewPager
import nl.brileto.designtest.activities.EIQRPopupActivity
import nl.brileto.designtest.activities.EIQRScanner
import nl.brileto.designtest.activities.MapsActivity
import nl.brileto.designtest.activities.VideoActivity
import nl.brileto.designtest.contactpicker.ContactPickerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.esafirm.imagepicker.features.ImagePickerActivity
import com.esafirm.imagepicker.model.Image
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.karumi.dexter.Dexter
import me.dm7.barcodescanner.zxing.ZXingScannerView
import nl.brileto.designtest.activities.FullScreenVideo
import org.robolectric.annotation.Config
import java.io.File
import standin.StandInBackend
import java.security.MessageDigest

/** The phone's contacts, as the contacts provider gives them: one contact with a phone number and an e-mail address. */
class PhoneContacts : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val c = MatrixCursor(arrayOf(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.PHOTO_THUMBNAIL_URI, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1))
        c.addRow(arrayOf(7L, "Carla Bos", null, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "020 123 4567"))
        c.addRow(arrayOf(7L, "Carla Bos", null, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, " Carla@Example.org"))
        return c
    }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    private lateinit var backend: StandInBackend

    @Before fun up() {
        backend = StandInBackend().start()
        // Dexter keeps its one instance in a static: a new one for this test's application (the last test's may still be asking)
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Dexter.initialize(RuntimeEnvironment.getApplication())
    }
    @After fun down() { backend.stop() }

    private fun started(activity: Activity): Intent {
        var next: Intent? = null
        assertTrue(runUntil(3000) { next = shadowOf(activity).nextStartedActivity; next != null })
        return next!!
    }

    /** Lets the permission screen that Dexter starts (on the application) answer, the permission being granted. */
    private fun grantThroughDexter(permission: String) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(permission)
        var dexter: Intent? = null
        assertTrue(runUntil(3000) { dexter = shadowOf(app).nextStartedActivity; dexter != null })
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(dexter!!.component!!.className) as Class<Activity>, dexter).setup()
    }

    /** The user takes a while in the other screen. */
    private fun later() { Thread.sleep(500); shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) }

    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** Taps [button]; the scanner screen it starts reads [code] (camera granted) and the page of the code opens; then back. */
    private fun <A> scanThrough(main: MainActivity, button: String, scanner: Class<A>, code: String) where A : Activity, A : ZXingScannerView.ResultHandler {
        tap(main.window.decorView, button)
        val scan = shadowOf(main).nextStartedActivityForResult
        assertEquals(scanner.name, scan.intent.component!!.className)
        val screen = Robolectric.buildActivity(scanner, scan.intent).setup()
        grantThroughDexter(Manifest.permission.CAMERA)
        screen.get().handleResult(Result(code, null, null, BarcodeFormat.QR_CODE))
        assertTrue(screen.get().isFinishing)
        val result = shadowOf(screen.get()).resultIntent
        screen.pause().stop().destroy()
        later(); shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, result)
        assertTrue(runUntil { texts(top(main)).contains("Ticket $code") })
        assertEquals(code, backend.lastRequest("v3/media/scanned")!!.params["q"])
        main.onBackPressed()
    }

    @Test
    fun scannedCodeOpensThePageForIt() {
        val main = openHome("media-media", "Scan a ticket")
        // A plain scan and a QR scan open the page of the code
        for ((button, code) in listOf("Scan a ticket" to "TICKET-42", "Scan a QR code" to "QR-7")) scanThrough(main, button, EIQRScanner::class.java, code)
    }

    @Test
    fun scanWidgetScansInThePageAndOpensItsLinkWithTheCode() {
        val main = openHome("media-media", "Scan here")
        tap(main.window.decorView, "Scan here")
        assertTrue(runUntil { "Point at a ticket" in texts(top(main)) })
        grantThroughDexter(Manifest.permission.CAMERA)
        var scanner: ZXingScannerView? = null
        assertTrue(runUntil { scanner = top(main).findViewById<ViewGroup>(R.id.camera_view_holder)?.getChildAt(0) as? ZXingScannerView; scanner != null })
        // The camera's decoder hands the code it read to the widget
        val decoded = ZXingScannerView::class.java.getDeclaredField("mResultHandler").apply { isAccessible = true }.get(scanner) as ZXingScannerView.ResultHandler
        decoded.handleResult(Result("TICKET-9", null, null, BarcodeFormat.QR_CODE))
        assertTrue(runUntil { "Ticket TICKET-9" in texts(top(main)) })
        assertEquals("TICKET-9", backend.lastRequest("v3/media/scanned")!!.params["q"])
    }

    @Test
    fun pickedImageIsCroppedUploadedAndSubmittedAsTheWidgetValue() {
        val main = openHome("media-upload", "Your photo")
        var row: View = viewWithText(main.window.decorView, "Your photo")!!
        while (row.findViewById<View>(R.id.icon) == null) row = row.parent as View
        row.findViewById<View>(R.id.icon).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(ImagePickerActivity::class.java.name, pick.intent.component!!.className)
        val picked = File.createTempFile("picked", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        later(); shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putExtra("selectedImages", arrayListOf(Image(1, picked.name, picked.path))))
        var crop: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        assertTrue(runUntil { crop = shadowOf(main).nextStartedActivityForResult; crop != null })
        assertEquals(Uri.fromFile(picked), crop!!.intent.getParcelableExtra<Uri>("CROP_IMAGE_EXTRA_SOURCE"))
        val cropped = File.createTempFile("cropped", ".jpg").apply { writeBytes("cropped image".toByteArray()) }
        later(); shadowOf(main).receiveResult(crop!!.intent, Activity.RESULT_OK, Intent().putExtra("CROP_IMAGE_EXTRA_RESULT_URI", Uri.fromFile(cropped)))
        assertTrue(runUntil { backend.uploads.isNotEmpty() })
        assertEquals("cropped image", backend.uploads[0].readText())
        assertTrue(runUntil { ShadowToast.getTextOfLatestToast() == "Upload is klaar" })
        tap(main.window.decorView, "Save photo")
        assertTrue(runUntil { backend.lastPost("v3/media/photo") != null })
        assertEquals("http://localhost:8765/uploads/${backend.uploads[0].name}", backend.lastPost("v3/media/photo")!!["photo"])
    }

    @Test
    fun photosOpenInTheGalleryAndVideoInItsPlayer() {
        val main = openHome("media-media", "Photos")
        tap(main.window.decorView, "Photos")
        val gallery = ShadowDialog.getLatestDialog().window!!.decorView
        fun pager(v: View): ViewPager? = v as? ViewPager ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { pager(g.getChildAt(it)) } }
        assertEquals(2, pager(gallery)!!.adapter!!.count)
        tap(main.window.decorView, "Video")
        val video = started(main)
        assertEquals(VideoActivity::class.java.name, video.component!!.className)
        assertEquals("http://localhost:8765/v3/media/clip.mp4", video.getStringExtra("url"))
        val player = Robolectric.buildActivity(VideoActivity::class.java, video).setup().get()
        assertEquals(Uri.parse("http://localhost:8765/v3/media/clip.mp4"), shadowOf(player.findViewById<android.widget.VideoView>(R.id.VideoView)).videoURIString.let { Uri.parse(it) })
    }

    @Test
    fun mapLinkOpensTheMapScreen() {
        val main = openHome("media-media", "Map")
        tap(main.window.decorView, "Map")
        val map = started(main)
        assertEquals(MapsActivity::class.java.name, map.component!!.className)
        assertEquals("intern-maps:52.3731,4.8922", map.getStringExtra("map"))
        val screen = Robolectric.buildActivity(MapsActivity::class.java, map).setup().get()
        assertTrue(screen.findViewById<View>(R.id.maps_activity_map).isShown)
        assertEquals(LatLng(52.3731, 4.8922), ShadowMapView.markers["52.3731,4.8922"])
    }

    @Test
    fun contactsAreSyncedHashedAndInvitedAsPicked() {
        Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        val main = openHome("media-contacts", "Sync contacts")
        shadowOf(main.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso("nl")
        // Sync: phones in E.164 and trimmed lower-case e-mails, MD5-hashed
        tap(main.window.decorView, "Sync contacts")
        grantThroughDexter(Manifest.permission.READ_CONTACTS)
        assertTrue(runUntil { backend.lastPost("v3/media/contacts") != null })
        assertEquals("[{\"phone\":[\"${md5("+31201234567")}\"],\"email\":[\"${md5("carla@example.org")}\"]}]",
            backend.lastPost("v3/media/contacts")!!["contacts"])
        // Invite: the picker lists the contacts, a search filters them, the picked one is submitted
        tap(main.window.decorView, "Invite friends")
        val picker = Robolectric.buildActivity(ContactPickerActivity::class.java, started(main)).setup().get()
        grantThroughDexter(Manifest.permission.READ_CONTACTS)
        val list = picker.findViewById<RecyclerView>(R.id.contact_list)
        fun listed(): Boolean { list.measure(0, 0); list.layout(0, 0, 480, 800); return viewWithText(list, "Carla Bos") != null }
        assertTrue(runUntil(3000) { listed() })
        picker.findViewById<android.widget.EditText>(R.id.header_search).setText("xyz")
        assertTrue(runUntil(3000) { !listed() })
        picker.findViewById<android.widget.EditText>(R.id.header_search).setText("carla")
        assertTrue(runUntil(3000) { listed() })
        tap(list, "Carla Bos")
        picker.findViewById<View>(R.id.contact_submit_button).performClick()
        assertTrue(runUntil { backend.lastPost("v3/media/invite") != null })
        assertTrue(backend.lastPost("v3/media/invite")!!["friends"]!!.contains("\"name\":\"Carla Bos\""))
    }

    @Test
    fun qrPopupScanOpensThePageOfTheCodeAgainAfterBack() {
        val main = openHome("media-media", "Scan a friend")
        for (code in listOf("FRIEND-1", "FRIEND-2")) scanThrough(main, "Scan a friend", EIQRPopupActivity::class.java, code)
    }

    @Test @Config(qualifiers = "w400dp-h1600dp") // every player of the page laid out
    fun videoRowAndFullScreenVideoStartWhatTheyPlay() {
        val main = openHome("media-players", "Fair aftermovie")
        tap(main.window.decorView, "Fair aftermovie")
        assertEquals("http://localhost:8765/v3/media/aftermovie", started(main).dataString)
        main.findViewById<View>(R.id.fullscreen_button).performClick()
        val video = started(main)
        assertEquals(FullScreenVideo::class.java.name, video.component!!.className)
        assertEquals("http://localhost:8765/v3/media/clip.mp4", video.getStringExtra("url"))
        assertEquals(0L, video.getLongExtra("seek", -1))
    }
}

package nl.brileto.designtest

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import nl.brileto.designtest.PushOfflineTest.Companion.clickOn
import nl.brileto.designtest.activities.ChatScreenActivity
import nl.brileto.designtest.chat.models.ChatMessage
import nl.brileto.designtest.chat.models.ChatOverviewDataHolder
import nl.brileto.designtest.chat.models.ChatOverviewDataThread
import nl.brileto.designtest.chat.models.ChatThreadPersonal
import nl.brileto.designtest.chat.models.UserCache
import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.chat.utilites.Utilities
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInBackend
import java.io.File
import java.util.Date

/** Chat: conversations in the chat database, the overview, groups, and a failing token request. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private lateinit var backend: StandInBackend
    private val screens = ArrayList<ActivityController<ChatScreenActivity>>()

    @Before fun up() { resetChat(); backend = StandInBackend().start() }
    @After fun down() {
        // Sam leaves the chats still open, as a device ends them with the app: else their online timers tick on into the
        // next tests' apps (every 20 s, reading the session of whichever app is running then)
        val open = screens.filter { it.get().isResumed }.onEach { it.pause() }
        screens.filterNot { it.get().isDestroyed }.forEach { it.stop().destroy() }
        // Pausing writes him offline from a thread of its own: that ends before the next test's app starts
        if (open.isNotEmpty()) assertTrue(idleUntil { valueAt("users/104/state/online") == false })
        backend.stop(); resetChat()
    }

    /** The chat state lives in the process (and the chat database in memory): each test starts without it. */
    private fun resetChat() {
        ChatBuilder.forget()
        ChatOverviewDataThread.startObject?.killThread()
        ChatOverviewDataThread.lastConversations.clear()
        EventBus.getDefault().removeStickyEvent(ChatOverviewDataHolder::class.java)
        UserCache.cache.clear()
        UserCache.notFound.clear()
        if (FirebaseApp.getApps(org.robolectric.RuntimeEnvironment.getApplication()).any { it.name == "ei-database" }) db().reference.setValue(null)
    }

    private fun db() = FirebaseDatabase.getInstance(FirebaseApp.getInstance("ei-database"))

    private fun valueAt(path: String): Any? {
        if (FirebaseApp.getApps(org.robolectric.RuntimeEnvironment.getApplication()).none { it.name == "ei-database" }) return null
        var value: Any? = null
        var done = false
        db().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.getValue(Any::class.java); done = true }
            override fun onCancelled(error: DatabaseError) { done = true }
        })
        idleUntil { done }
        return value
    }

    /** Logs in as svc (user 104), whose home offers the chats. */
    private fun login(): MainActivity {
        val main = loginAndOpenMain("svc", "offline")
        assertTrue(idleUntil { texts(main.window.decorView).contains("Services home") })
        return main
    }

    private fun open(from: Activity, text: String): ActivityController<ChatScreenActivity> {
        clickOn(from.window.decorView, text)
        var next: Intent? = null
        assertTrue(idleUntil { next = shadowOf(from).nextStartedActivity; next != null })
        return Robolectric.buildActivity(ChatScreenActivity::class.java, next).setup().also { screens.add(it) }
    }

    private fun openChat(from: Activity, text: String): ChatScreenActivity = open(from, text).get()

    private fun send(chat: ChatScreenActivity, text: String) {
        chat.findViewById<EditText>(R.id.edittext_chatbox).setText(text)
        chat.findViewById<View>(R.id.chat_send_button).performClick()
    }

    @Test
    fun twoUsersChatAndTheStartBadgeAndTheOverviewShowTheUnreadCount() {
        val main = login()
        // No overview was opened before: the chat's sign-in makes the user known to the chat database
        val screen = open(main, "Chat with Tess")
        val chat = screen.get()
        assertEquals(backend.tokensIssued.last(), backend.lastPost("v3/view/chat")?.get("token"))
        send(chat, "Hello Tess")
        assertTrue(idleUntil { texts(chat.window.decorView).contains("Hello Tess") })
        assertEquals(1L, valueAt("users/105/conversations/104/unreadCount"))
        val conversation = chat.getChatThread().id
        // Sam leaves the chat (its listeners end with it)
        screen.pause().stop().destroy()
        // Sam opens the start page, whose chat button to the overview counts his unread messages
        clickOn(main.window.decorView, "Chat start")
        assertTrue(shows(main, "Chats"))
        // Tess answers from her app: the badge shows it
        ChatThreadPersonal(conversation, "105").commitNewMessage(db(), ChatMessage("Hi Sam", "105", false, "text", null, null, Date().time)) {}
        assertTrue(idleUntil { "1" in texts(top(main)) })
        clickOn(top(main), "Chats")
        assertTrue(idleUntil { texts(top(main)).containsAll(listOf("Tess Chat", "Hi Sam", "1")) })
        assertEquals("105", backend.lastPost("v3/view/chat/user")?.get("user_id"))
        // Reopened from the overview, the chat shows both messages and Tess's message is read
        val again = openChat(main, "Tess Chat")
        assertTrue(idleUntil { texts(again.window.decorView).containsAll(listOf("Hello Tess", "Hi Sam")) })
        assertTrue(idleUntil { valueAt("users/104/conversations/105/unreadCount") == 0L })
    }

    @Test
    fun theChatShowsWhenTheOtherUserWasOnlineAndTellsItsOwnState() {
        val main = login()
        val screen = open(main, "Chat with Tess")
        // While Sam's chat is open it tells the chat database that he is online
        assertTrue(idleUntil { valueAt("users/104/state/online") == true })
        val subtitle = screen.get().findViewById<TextView>(R.id.header_sub_title)
        val now = Date().time / 1000
        db().getReference("users/105/state").setValue(mapOf("online" to true, "timestamp" to now))
        assertTrue(idleUntil { subtitle.text.toString() == "Online" })
        // Online, but not heard from for two minutes: the time she was last seen
        db().getReference("users/105/state/timestamp").setValue(now - 120)
        assertTrue(idleUntil { subtitle.text.toString() == Utilities.getHours((now - 120) * 1000) })
        screen.pause()
        assertTrue(idleUntil { valueAt("users/104/state/online") == false })
    }

    @Test
    fun joiningAGroupAddsTheUserAndAPhotoIsSentThroughTheStorage() {
        val main = login()
        val chat = openChat(main, "Join group")
        assertTrue(idleUntil { texts(chat.window.decorView).contains("Services group") })
        assertEquals("104", valueAt("conversations/svc-group/users/104"))
        assertEquals(0L, valueAt("users/104/groups/svc-group/unreadCount"))
        // The gallery hands back a picture
        val picture = File(chat.cacheDir, "picture.jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        chat.findViewById<View>(R.id.chat_photo_button).performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        var photo: Map<*, *>? = null
        assertTrue(idleUntil(15_000) {
            photo = (valueAt("conversations/svc-group/messages") as? Map<*, *>)?.values?.filterIsInstance<Map<*, *>>()?.firstOrNull { it["type"] == "photo" }
            photo != null
        })
        assertEquals(2048L, File(Uri.parse(photo!!["content"].toString()).path!!).length())
    }

    @Test
    fun theChatActionOpensTheChatTheGroupAndTheOverview() {
        val main = login()
        val chat = openChat(main, "Chat action")
        assertTrue(idleUntil { texts(chat.window.decorView).contains("Tess Chat") })
        val group = openChat(main, "Group action")
        assertTrue(idleUntil { texts(group.window.decorView).contains("Action group") })
        assertEquals("104", valueAt("conversations/svc-action/users/104"))
        clickOn(main.window.decorView, "Chats action")
        assertTrue(idleUntil { texts(main.window.decorView).contains("Chat Overview") })
    }

    @Test
    fun whenTheChatTokenCannotBeHadTheOverviewShowsTheError() {
        val main = login()
        backend.stop()
        clickOn(main.window.decorView, "All chats")
        val loading = main.getString(R.string.app_loading)
        assertTrue(idleUntil {
            val status = main.window.decorView.findViewById<TextView>(R.id.chat_status)
            status != null && status.isShown && status.text.isNotBlank() && status.text.toString() != loading
        })
    }
}

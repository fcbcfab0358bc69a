package nl.brileto.designtest

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInBackend

/** Runs the main looper until [done] holds (Volley answers arrive on it), for at most [millis]. */
fun idleUntil(millis: Long = 10_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** The texts of the shown text views under [view], in order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.toString())
    else -> emptyList()
}

/** The stand-in backend on a free port (other test runs on this machine may hold the default one), the app pointed at it like a preset does. */
fun startBackendOnAFreePort(): StandInBackend = StandInBackend(java.net.ServerSocket(0).use { it.localPort }).start().also {
    RestClient.baseUrl = it.baseUrl
    RestClient.containerUrl = it.baseUrl
}

/** The first field under [view]. */
fun editTextIn(view: View): EditText? = when (view) {
    is EditText -> view
    is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { editTextIn(view.getChildAt(it)) }.firstOrNull()
    else -> null
}

/** A finger's tap on [view], [x] px from its left (its centre by default), given to its window as a phone gives it: only what lies on top there takes it. */
fun touch(view: View, x: Float = view.width / 2f) {
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val time = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        MotionEvent.obtain(time, time, action, at[0] + x, at[1] + view.height / 2f, 0).let { view.rootView.dispatchTouchEvent(it); it.recycle() }
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Logs in from the launcher screen with [username] and [password] and starts the MainActivity that the login asks for. */
fun loginAndOpenMain(username: String, password: String): MainActivity {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.username).setText(username)
    login.findViewById<EditText>(R.id.password).setText(password)
    login.findViewById<View>(R.id.loginButton).performClick()
    var next: android.content.Intent? = null
    idleUntil { next = shadowOf(login).nextStartedActivity; next != null }
    return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
}

/** The view of the page on top of the stack. */
fun top(main: MainActivity): View = main.bigFragmentManager.getCurrentActive()!!.view!!

/** Waits until the page on top of the stack shows [text]. */
fun shows(main: MainActivity, text: String) =
    idleUntil { main.bigFragmentManager.getCurrentActive()?.view?.let { texts(it).contains(text) } == true }

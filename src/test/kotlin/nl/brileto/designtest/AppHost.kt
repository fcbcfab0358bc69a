package nl.brileto.designtest

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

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

package nl.brileto.designtest

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandInBackend
import java.io.File

/**
 * The start: launches the manifest's launcher activity against the stand-in backend, as a phone of 360 by 740 dp would, and takes the steps
 * given in the system property `steps` (`;`-separated): `type:<id or hint>=<text>`, `tap:<text or id>` (a touch at its centre), `back`.
 * After the start and after each step it prints what the screen shows and saves a screenshot to target/start/.
 * Run: mvn -B -q test -Dtest=Start -Dsteps='type:username=alice;type:password=secret;tap:loginButton'
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class Start {
    private val stack = ArrayList<Activity>()
    /** Each activity started for a result: its caller and the intent that started it. */
    private val callers = HashMap<Activity, Pair<Activity, Intent>>()

    @Test
    fun start() {
        val backend = StandInBackend().start()
        try {
            val app = RuntimeEnvironment.getApplication()
            launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            show("start")
            System.getProperty("steps", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
                when {
                    step == "back" -> dialog()?.onBackPressed() ?: stack.last().onBackPressed() // an open dialog takes it first
                    step.startsWith("type:") -> {
                        val (target, text) = step.removePrefix("type:").split("=", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                        (find(target) { it is EditText && (idName(it) == target || it.hint?.toString() == target) } as EditText?
                            ?: error("No field '$target'")).setText(text)
                    }
                    step.startsWith("tap:") -> {
                        val target = step.removePrefix("tap:")
                        val view = find(target) { idName(it) == target || (it is TextView && it.text.toString() == target) }
                            ?: error("Nothing to tap named '$target'")
                        touch(view)
                    }
                    else -> error("Unknown step '$step'")
                }
                show(step)
            }
        } finally {
            backend.stop()
        }
    }

    private fun launch(intent: Intent, caller: Activity? = null) {
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        if (caller != null) {
            shadowOf(controller.get()).setCallingActivity(caller.componentName)
            callers[controller.get()] = caller to intent
        }
        stack.add(controller.setup().get())
    }

    /** Takes a finished activity off the stack; one started for a result hands its result to its caller, as a device does. */
    private fun close(activity: Activity) {
        stack.remove(activity)
        callers.remove(activity)?.let { (caller, intent) -> shadowOf(caller).receiveResult(intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent) }
    }

    /** Lets the app work (answers of the backend, started activities), then prints the screen and saves its picture. */
    private fun show(step: String) {
        idleUntil(1500) { false }
        while (true) {
            stack.filter { it.isFinishing && it != stack.last() }.forEach { close(it) }
            val caller = stack.last()
            val next = shadowOf(caller).nextStartedActivity ?: break
            // Each start is in both lists, last first; a request code of -1 is a plain start
            val forResult = shadowOf(caller).nextStartedActivityForResult?.takeIf { it.requestCode >= 0 }
            if (next.component?.packageName != caller.packageName) { println("(opens outside the app: $next)"); continue }
            if (next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.clear()
            launch(next, forResult?.let { caller })
            idleUntil(1500) { false }
        }
        if (stack.last().isFinishing) close(stack.last())
        val activity = stack.lastOrNull() ?: return println("== $step: the app has closed")
        println("== $step: ${activity.javaClass.simpleName}")
        val root = dialog()?.window?.decorView ?: activity.window.decorView
        describe(root, "  ")
        val file = File("target/start/${"%02d".format(shots++)}.png").apply { parentFile.mkdirs() }
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (screenshot ${file.path})")
    }

    private var shots = 0

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Fields, buttons (texts in something that can be tapped) and texts, in order. */
    private fun describe(view: View, indent: String, tappable: Boolean = false) {
        if (view.visibility != View.VISIBLE) return
        val id = idName(view)?.let { " #$it" } ?: ""
        when {
            view is EditText -> println("$indent[field$id hint='${view.hint ?: ""}'] ${view.text}")
            view is TextView && (view is Button || view.isClickable || tappable) -> if (view.text.isNotBlank()) println("$indent[button$id] ${view.text}")
            view is TextView -> if (view.text.isNotBlank()) println("$indent${view.text}")
            view is ViewGroup -> (0 until view.childCount).forEach { describe(view.getChildAt(it), indent, tappable || view.isClickable) }
        }
    }

    private fun find(target: String, match: (View) -> Boolean): View? {
        fun search(v: View): View? {
            if (v.visibility != View.VISIBLE) return null
            if (match(v)) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) search(v.getChildAt(i))?.let { return it }
            return null
        }
        return search(dialog()?.window?.decorView ?: stack.last().window.decorView)
    }

    private fun idName(view: View): String? =
        if (view.id <= 0) null else try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { null }
}

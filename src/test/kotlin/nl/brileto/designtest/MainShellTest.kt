package nl.brileto.designtest

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInBackend

@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    private lateinit var backend: StandInBackend

    @Before fun up() { backend = StandInBackend().start() }
    @After fun down() { backend.stop() }

    @Test
    fun afterLoginTheHomePageShows() {
        val main = loginAndOpenMain("alice", "secret")
        assertTrue(idleUntil { texts(main.window.decorView).contains("Welcome Alice Jansen") })
    }
}

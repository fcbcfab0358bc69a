package nl.brileto.designtest.support

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // AppController joins the build with the core
class FormDataTest {
    @Test
    fun aNameIsKeptOnceButAnArrayNameCollectsEveryValue() {
        val form = FormData().put("name", "a").put("name", "b").put("tags[]", "x").put("tags[]", "y")
        val other = FormData().put("name", "c")
        form.putAll(other)

        assertEquals("c", form.get("name"))
        assertEquals(listOf("name" to "c", "tags[]" to "x", "tags[]" to "y"), form.toList().map { it.name to it.value })
    }
}

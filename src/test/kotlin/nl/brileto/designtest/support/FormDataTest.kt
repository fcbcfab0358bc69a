package nl.brileto.designtest.support

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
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

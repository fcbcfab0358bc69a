/*
 * Optional text styling fields; a null field means that property has no value set.
 */
package nl.brileto.designtest.utilities

data class WidgetStyle(
    val text_color: AppColor? = null,
    val background_color: AppColor? = null,
    val font_size: Int? = null,
    val max_lines: Int? = null,
    val font_appearance: Int? = null,
    val text_alignment: Int? = null
)

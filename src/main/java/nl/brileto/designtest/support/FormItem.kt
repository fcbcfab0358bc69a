/*
 * One form field's name and value, with an optional linked item.
 */
package nl.brileto.designtest.support

data class FormItem (
    val name: String,
    val value: String,
    val link: FormItem? = null
)

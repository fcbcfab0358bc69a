/*
 * Holds one contact's name, emails, phones, thumbnail and selection flag; equality compares all
 * five.
 */
package nl.brileto.designtest.contactpicker

data class Contact (
        val name: String,
        val email: MutableList<String>,
        val thumb: String?,
        val phone:MutableList<String>,
        var selected: Boolean = false)

package nl.brileto.designtest.structure

/**
 * Widgets that can tell whether their input is valid before a page is submitted.
 */
interface WidgetValidatorInterface {
    fun isValid(): Boolean
}

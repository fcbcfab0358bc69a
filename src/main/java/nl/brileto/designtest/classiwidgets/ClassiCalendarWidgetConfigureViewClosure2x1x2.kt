/*
 * Callable that ignores the widget it receives and only calls show() on the WeekSelector it was
 * built with.
 */
package nl.brileto.designtest.classiwidgets

import nl.brileto.designtest.utilities.WeekSelector

internal class ClassiCalendarWidgetConfigureViewClosure2x1x2(private val selector: WeekSelector): (ClassiCalendarWidget) -> Unit {

    override fun invoke(it: ClassiCalendarWidget) {
        selector.show()
    }
}

/*
 * Compares pairs of an integer and a point by that integer alone, so sorting orders points
 * ascending.
 */
package nl.brileto.designtest.widgets

internal object MunicipalityLocationWidgetDrawpointsClosure: Comparator<Pair<Int, MunicipalityLocationWidget.Point>> {
    override fun compare(
        p1: Pair<Int, MunicipalityLocationWidget.Point>,
        p2: Pair<Int, MunicipalityLocationWidget.Point>
    ): Int {
        return p1.first - p2.first
    }
}

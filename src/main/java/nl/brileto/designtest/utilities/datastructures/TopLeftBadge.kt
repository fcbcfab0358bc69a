/*
 * Value holder for a badge's integer label with data-class equality.
 */
package nl.brileto.designtest.utilities.datastructures

data class TopLeftBadge(val label: Int)

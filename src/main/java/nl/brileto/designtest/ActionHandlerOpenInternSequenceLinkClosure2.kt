/*
 * Logs a link chain by recursing on next_link_in_sequence until the next link is null or not
 * isDefined. For example, invoke(A, 0) logs "0 A -> B", then "1 B -> …".
 */
package nl.brileto.designtest

import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AlmaLog

internal object ActionHandlerOpenInternSequenceLinkClosure2 : (Link, Int) -> Unit {
    override fun invoke(link: Link, depth: Int) {
        AlmaLog.d(depth.toString() + " This link " + link.full_url + " -> " + link.next_link_in_sequence?.full_url)
        if ((link.next_link_in_sequence is Link) && link.next_link_in_sequence!!.isDefined) this(link.next_link_in_sequence!!, depth + 1)
    }
}

/*
 * Accepts every link by always returning true, whatever its content.
 */
package nl.brileto.designtest

import nl.brileto.designtest.structure.Link

object PageFragmentHandleQueueClosure2 : ((Link) -> Boolean) {
    override fun invoke(link: Link): Boolean {
        return true
    }
}

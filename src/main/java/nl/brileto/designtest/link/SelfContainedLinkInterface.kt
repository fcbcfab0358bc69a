/*
 * Lets a link run itself from ActionHandler dependencies, as both QR links do.
 */
package nl.brileto.designtest.link

import nl.brileto.designtest.ActionHandler

interface SelfContainedLinkInterface {

    fun run(dep: ActionHandler.DepInjection)
}

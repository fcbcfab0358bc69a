/*
 * Event object that carries a single Link as its payload.
 */
package nl.brileto.designtest.utilities.events

import nl.brileto.designtest.structure.Link

class DirectOpenBroadcast(val link: Link)

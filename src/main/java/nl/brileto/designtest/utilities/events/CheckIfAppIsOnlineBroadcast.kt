/*
 * Event object holding a no-argument callback that returns nothing.
 */
package nl.brileto.designtest.utilities.events

class CheckIfAppIsOnlineBroadcast(val callback: () -> Unit)

/*
 * Link interceptor that passes every link through, returning the same value it receives.
 */
package nl.brileto.designtest

import nl.brileto.designtest.callbacks.AlmanCallbackWithReturn
import nl.brileto.designtest.structure.Link

object PageFragmentLinkInterceptorClosure: AlmanCallbackWithReturn<Link, Link> {
    override fun onAction(value: Link): Link {
        return value
    }
}

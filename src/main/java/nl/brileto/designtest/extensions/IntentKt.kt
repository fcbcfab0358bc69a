/*
 * Passes objects between screens without serializing them. Each put stores the object in the
 * MessageBus singleton and saves only the key that put returns as an int extra under a fixed name.
 * Each get reads that key back, using 0 when the extra is missing, looks the key up in the bus,
 * and casts the result to the expected nullable type. A get therefore only works after the
 * matching put was made on that intent.
 */
package nl.brileto.designtest.extensions

import android.content.Intent

import nl.brileto.designtest.MessageBus
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.structure.Widget

fun Intent.putParentNode(p: Node?) {
    this.putExtra("parentNode", MessageBus.get().put(p))
}
fun Intent.getParentNode(): Node? {
    // If the bus holds an object of a different type under this key, the cast throws
    // ClassCastException.
    return MessageBus.get().get(this.getIntExtra("parentNode", 0)) as Node?
}

fun Intent.putSomeObject(p: Any?) {
    this.putExtra("someObject", MessageBus.get().put(p))
}
fun Intent.getSomeObject(): Any? {
    // The object comes back as Any?, so the caller has to cast it.
    return MessageBus.get().get(this.getIntExtra("someObject", 0))
}
fun Intent.putPage(p: Page) {
    this.putExtra("page", MessageBus.get().put(p))
}
fun Intent.getPage(): Page? {
    return MessageBus.get().get(this.getIntExtra("page", 0)) as Page?
}
fun Intent.putLink(p: Link) {
    this.putExtra("link", MessageBus.get().put(p))
}
fun Intent.getLink(): Link {
    // When the lookup yields null, a no-action link from Link.createNoActionLink is returned, so
    // this getter never returns null.
    return MessageBus.get().get(this.getIntExtra("link", 0)) as Link? ?: Link.createNoActionLink()
}
fun Intent.putWidget(p: Widget) {
    this.putExtra("widget", MessageBus.get().put(p))
}
fun Intent.getWidget(): Widget? {
    return MessageBus.get().get(this.getIntExtra("widget", 0)) as Widget?
}
fun Intent.putAuthenticationResult(p: AuthenticationResult) {
    this.putExtra("authenticationResult", MessageBus.get().put(p))
}
fun Intent.getAuthenticationResult(): AuthenticationResult? {
    return MessageBus.get().get(this.getIntExtra("authenticationResult", 0)) as AuthenticationResult?
}

/*
 * Exposes batching as a sequence extension, delegating all work to BatchingSequence with size n.
 */
package nl.brileto.designtest.extensions

fun <T> Sequence<T>.batch(n: Int) : Sequence<List<T>> {
    return BatchingSequence(this, n)
}

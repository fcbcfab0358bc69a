/*
 * Splits a sequence into lists of batchSize items, with the last list possibly shorter: five items
 * with batchSize 2 give [a,b], [c,d], [e].
 */
package nl.brileto.designtest.extensions

import kotlin.collections.AbstractIterator
import kotlin.collections.emptyList
import kotlin.sequences.Sequence
import kotlin.sequences.asSequence
import kotlin.sequences.take
import kotlin.sequences.toList

internal class BatchingSequence<T>(val source: Sequence<T>, val batchSize: Int) : Sequence<List<T>> {
    override fun iterator(): Iterator<List<T>> = object : AbstractIterator<List<T>>() {
        // A batchSize of zero or less yields no batches, rather than endless empty lists or an
        // error from take.
        val iterate = if (batchSize > 0) source.iterator() else emptyList<T>().iterator()

        override fun computeNext() {
            if (iterate.hasNext())
                setNext(iterate.asSequence().take(batchSize).toList())
            else
                done()
        }
    }
}

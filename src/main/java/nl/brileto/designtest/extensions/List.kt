/*
 * Caps a list's length and looks up an index without the -1 sentinel.
 */
package nl.brileto.designtest.extensions

fun <E> List<E>.subSet(max: Int): List<E> {
    if (this.size >= max) {
        // Returns a view backed by this list; a shorter list comes back unchanged, for example
        // size 3 with max 5.
        return this.subList(0, max);
    }
    return this;
}

fun <E> List<E>.indexOfNullable(toMatch: E): Int? {
    val result = this.indexOf(toMatch)
    if(result == -1) return null
    return result
}

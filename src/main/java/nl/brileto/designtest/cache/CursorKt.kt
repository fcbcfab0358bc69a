package nl.brileto.designtest.cache

import android.database.Cursor

/**
 * Moves through the remaining rows of the cursor and maps each one: pairs of the row position and the mapped row.
 */
fun <T> Cursor.moveToNext2(map: (Cursor) -> T): List<Pair<Int, T>> {
    val rows = mutableListOf<Pair<Int, T>>()
    while (moveToNext()) {
        rows.add(Pair(position, map(this)))
    }
    return rows
}

/*
 * Returns null for every index, so all items share one content type.
 */
package com.syvilin.app.ui.meeting

/**
 * Default content type of lazy list items: reads the item at the index and
 * reports no type.
 */
internal class GapsTabItemLookup(private val classId: Int, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing first makes an out-of-range index throw IndexOutOfBoundsException rather than
        // return null.
        items[index]
        return null
    }
}

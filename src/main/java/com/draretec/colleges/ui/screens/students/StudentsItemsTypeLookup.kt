/*
 * Resolves an index to its item's content type, possibly null; bad indexes throw.
 */
package com.draretec.colleges.ui.screens.students

class StudentsItemsTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items.get(index))
    }
}

/*
 * Resolves a list index to its item's key; an index outside the list throws.
 */
package com.draretec.colleges.ui.screens.students

class StudentsItemsKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return this.key.invoke(this.items.get(index))
    }
}

/*
 * Applies the block to the item at an index, and an out-of-range index throws.
 */
package com.draretec.colleges.ui.screens.exams

internal class ExamListItemKey(
    private val block: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = block(items[index])
}

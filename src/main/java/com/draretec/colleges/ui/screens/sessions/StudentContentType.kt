/*
 * Adapts an item-based content-type function to an index-based lookup over the given list.
 */
package com.draretec.colleges.ui.screens.sessions

/**
 * Content type for student cards.
 */
internal class StudentContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

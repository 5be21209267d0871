/*
 * Adapts an item-based content-type function to the index-based form that lazy lists take.
 */
package com.draretec.colleges.ui.components

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Turns an item-based key function into the index-based form by looking each index up in the list.
 */
package com.draretec.colleges.ui.screens.attendance

private class GridItemKeyProvider(
	private val key: (Any?) -> Any?,
	private val items: List<*>
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? {
		return key(items[index])
	}
}

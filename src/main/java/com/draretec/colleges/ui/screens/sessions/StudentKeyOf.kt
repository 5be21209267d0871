package com.draretec.colleges.ui.screens.sessions

/**
 * Maps a list index to the key of the item at that position.
 */
private class StudentKeyOf(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

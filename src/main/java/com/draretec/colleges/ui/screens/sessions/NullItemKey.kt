package com.draretec.colleges.ui.screens.sessions

/**
 * Default content type for list items: none.
 */
internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

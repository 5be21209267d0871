package com.draretec.colleges.ui.screens.leaves

// Default content type for list items: none.
object NullContentTypeB : Function1<Any, Nothing?> {
    /**
     * Ignores the item; the result is null for any argument passed.
     */
    override fun invoke(item: Any): Nothing? = null
}

package com.draretec.colleges.ui.screens.leaves

// Default content type for list items: none.
object NullContentTypeA : Function1<Any, Nothing?> {
    /**
     * Ignores the item and returns null, so every item gets the same content type.
     */
    override fun invoke(item: Any): Nothing? = null
}

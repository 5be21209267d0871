package com.draretec.colleges.ui.screens.schedule

// Default content type for lazy list items: no content type.
internal object DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item maps to null.
     */
    override fun invoke(it: Any?): Any? {
        return null
    }
}

package com.draretec.colleges.ui.screens.students

// Default content type for lazy list items: no item declares one.
object NullItemKey : (Any?) -> Void? {
    /**
     * Every item maps to null, so all items share one content type.
     */
    override fun invoke(item: Any?): Void? {
        return null
    }
}

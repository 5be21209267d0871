package com.draretec.colleges.ui.screens.exams

/** Function that always returns null for any item. */
class NullItemKey : (Any?) -> Void? {
    /**
     * The Void? return type admits only null, so every item maps to null.
     */
    override fun invoke(item: Any?): Void? = null
}

package com.draretec.colleges.ui.screens.exams

/** Default contentType function; always returns null. */
class NullContentType : (Any?) -> Void? {
    /**
     * The Void? return type admits only null, so every item shares one null content type.
     */
    override fun invoke(item: Any?): Void? = null
}

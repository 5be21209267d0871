/*
 * Content-type function that returns null for any input, so all rows share one type.
 */
package com.draretec.colleges.ui.screens.downloads

internal object ExcelViewerNoContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}

/*
 * Maps a list position to the content type that the given function returns for the student at that
 * position.
 */
package com.draretec.colleges.ui.screens.sessions

import com.draretec.colleges.data.models.Student

class StudentItemsContentType(
    private val contentType: Function1<Student, Any?>,
    private val items: List<Student>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

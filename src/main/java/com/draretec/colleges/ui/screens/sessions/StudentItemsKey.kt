/*
 * Maps a list position to the key that the given function returns for the student there.
 */
package com.draretec.colleges.ui.screens.sessions

import com.draretec.colleges.data.models.Student

class StudentItemsKey(
    private val key: Function1<Student, Any?>,
    private val items: List<Student>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}

/*
 * Maps a list index to the key of the student leave at that position.
 */
package com.draretec.colleges.ui.screens.leaves

import com.draretec.colleges.data.models.StudentLeave

class StudentKeyAt(
    private val key: (StudentLeave) -> Any,
    private val items: List<StudentLeave>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

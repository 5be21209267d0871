/*
 * Binds one student to a selection callback as a no-argument function that forwards that student.
 */
package com.draretec.colleges.ui.screens.sessions

import com.draretec.colleges.data.models.Student

private class SelectStudentAction(
    private val onStudentSelected: (Student) -> Unit,
    private val student: Student,
) : () -> Unit {
    override fun invoke() = onStudentSelected(student)
}

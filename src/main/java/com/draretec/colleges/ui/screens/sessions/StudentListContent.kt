package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Student

/**
 * إنشاء محتوى قائمة الطلاب
 */
internal class StudentListContent(
    private val filteredStudents: List<Student>,
    private val colorScheme: ColorScheme,
    private val selectedStudents: MutableState<Set<String>>,
    private val onStudentSelected: (Student) -> Unit
) : (LazyListScope) -> Unit
{
    // Adds one row per filtered student. Selection is looked up by student id in
    // selectedStudents.value, so a change to that set updates the rows.
    override fun invoke(scope: LazyListScope)
    {
        val itemContent = StudentItemContent(filteredStudents, colorScheme, selectedStudents, onStudentSelected)
        scope.items(filteredStudents.size) { index -> itemContent(this, index) }
    }
}

/*
 * Turns the filtered student list into lazy-list rows. When invoked with a LazyListScope, it
 * builds one StudentItemContent from the list, colour scheme, selection state and selection
 * callback.
 */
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
    // One row per filtered student; selection is kept by barcode in selectedStudents.
    override fun invoke(scope: LazyListScope)
    {
        // A single content builder is created on each invoke and shared by all rows.
        val itemContent = StudentItemContent(filteredStudents, colorScheme, selectedStudents, onStudentSelected)
        // Rows are registered by count with no explicit key, so each is identified by position. An
        // empty list adds no rows.
        scope.items(filteredStudents.size) { index -> itemContent(this, index) }
    }
}

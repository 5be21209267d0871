/*
 * Fills a lazy list with one ScannedStudentCard per entry in the UI state's scannedStudents, in
 * list order.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.draretec.colleges.ui.viewmodels.ExamAttendanceUiState

internal class ScannedStudentListBuilder(
    private val uiState: State<ExamAttendanceUiState>,
) : (LazyListScope) -> Unit {
    @Suppress("UnusedParameter")
    override fun invoke(list: LazyListScope) {
        // The list is read once and captured, so indexes 0 to size minus one stay valid; the null
        // key block gives every row a null content type.
        val scannedStudents = uiState.value.scannedStudents
        list.items(
            scannedStudents.size,
            contentType = ScannedStudentsItemKey({ null }, scannedStudents),
            itemContent = { index ->
                ScannedStudentCard(scannedStudents[index])
            },
        )
    }
}

/*
 * Fills a lazy list with one ExamSelectionCard per exam in the current UI state. Each card's click
 * goes to a handler built on the shared view model.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.draretec.colleges.ui.viewmodels.ExamAttendanceUiState
import com.draretec.colleges.ui.viewmodels.ExamAttendanceViewModel

internal class ExamListBuilder(
    private val uiState: State<ExamAttendanceUiState>,
    private val viewModel: ExamAttendanceViewModel,
) : (LazyListScope) -> Unit {
    @Suppress("UnusedParameter")
    override fun invoke(list: LazyListScope) {
        // The exam list is read once per build and captured by the item lambda, so every index
        // refers to this same list.
        val exams = uiState.value.exams
        // The key block always returns null, so every row gets the same null content type.
        list.items(
            exams.size,
            contentType = ExamListItemKey({ null }, exams),
            itemContent = { index ->
                ExamSelectionCard(
                    exam = exams[index],
                    onClick = ExamSelectHandler(viewModel = viewModel),
                )
            },
        )
    }
}

/*
 * Renders one exam card for a lazy list: invoke takes an item index, looks up that exam and builds
 * an ExamCard whose callbacks are action objects bound to that exam. Click and tap use no-op
 * objects; the other actions go to the view model or the supplied lambdas. Time and role flags
 * come from the shared UI state.
 */
package com.draretec.colleges.ui.screens.exams

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.ui.viewmodels.ExamsViewModel

/** Item content for exams whose card click and tap actions do nothing. */
class ExamItemContentBasic(
    private val items: List<Exam>,
    private val viewModel: ExamsViewModel,
    private val onNavigateToExam: (String, String) -> Unit,
    private val uiState: State<ExamsUiState>,
    private val onShowUnlockQr: (Exam, Context) -> Unit,
    private val onShowSecretCode: (Exam, Context, ExamsViewModel) -> Unit,
) : @Composable (LazyItemScope, index: Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or List.get throws IndexOutOfBoundsException.
        val exam = items[index]
        // canEdit is true only for an exact, case-sensitive match with one of the five role
        // strings, so "teacher" yields false.
        ExamCard(
            exam = exam,
            onClick = ExamCardNoOpTap,
            onToggleActive = ExamViewModelAction(viewModel, exam),
            onViewResults = ExamNavigateAction(onNavigateToExam, exam),
            onTap = ExamCardNoOpDismiss,
            isTimeVerified = uiState.value.isTimeVerified,
            currentDeviceTime = uiState.value.currentTime,
            canEdit = uiState.value.userRole == "Teacher" || uiState.value.userRole == "Head of Department" || uiState.value.userRole == "Admin" || uiState.value.userRole == "Course Coordinator" || uiState.value.userRole == "Developer",
            onShowUnlockQr = ExamUnlockQrAction(viewModel, exam, onShowUnlockQr),
            onShowSecretCode = ExamSecretCodeAction(onShowSecretCode, exam),
            viewModel = viewModel
        )
    }
}

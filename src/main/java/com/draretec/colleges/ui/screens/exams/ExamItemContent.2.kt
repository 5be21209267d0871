package com.draretec.colleges.ui.screens.exams

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.ui.viewmodels.ExamsViewModel

/**
 * Item content for the exam list: renders an ExamCard for the exam at the given index,
 * with click, tap and unlock callbacks bound to that exam.
 */
class ExamItemContent(
    private val items: List<Exam>,
    private val viewModel: ExamsViewModel,
    private val onNavigateToExam: (String, String) -> Unit,
    private val context: Context,
    private val lastTappedExamId: MutableState<String?>,
    private val unlockTapCount: MutableIntState,
    private val uiState: State<ExamsUiState>,
    private val examToUnlock: MutableState<Exam?>,
    private val unlockCodeInput: MutableState<String>,
    private val showUnlockDialog: MutableState<Boolean>,
    private val onShowUnlockQr: (Exam, Context) -> Unit,
    private val onShowSecretCode: (Exam, Context, ExamsViewModel) -> Unit,
) : @Composable (LazyItemScope, index: Int) -> Unit {

    /**
     * uiState.value is read during composition, so every change to the UI state recomposes each
     * visible card.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list; an index outside items throws
        // IndexOutOfBoundsException.
        val exam = items[index]
        // Card click and View Results both navigate to this exam. canEdit needs an exact,
        // case-sensitive match on one of five role strings; any other value gets false.
        ExamCard(
            exam = exam,
            onClick = ExamNavigateAction(onNavigateToExam, exam),
            onToggleActive = ExamViewModelAction(viewModel, exam),
            onViewResults = ExamNavigateAction(onNavigateToExam, exam),
            onTap = ExamTapAction(exam, context, lastTappedExamId, unlockTapCount, uiState, examToUnlock, unlockCodeInput, showUnlockDialog),
            isTimeVerified = uiState.value.isTimeVerified,
            currentDeviceTime = uiState.value.currentTime,
            canEdit = uiState.value.userRole == "Teacher" || uiState.value.userRole == "Head of Department" || uiState.value.userRole == "Admin" || uiState.value.userRole == "Course Coordinator" || uiState.value.userRole == "Developer",
            onShowUnlockQr = ExamUnlockQrAction(viewModel, exam, onShowUnlockQr),
            onShowSecretCode = ExamSecretCodeAction(onShowSecretCode, exam),
            viewModel = viewModel
        )
    }
}

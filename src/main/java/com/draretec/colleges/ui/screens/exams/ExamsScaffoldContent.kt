/*
 * Lays out the exams screen as a Material 3 scaffold with a top bar and a body, giving each slot
 * the state and callbacks it needs. The object is built with every value up front and then called
 * like a composable through its invoke operator. The top bar receives the attendance callback, the
 * UI state and the view model. The body receives everything else. The state holders are passed by
 * reference, so writes made further down reach the holders the caller created.
 */
package com.draretec.colleges.ui.screens.exams

import android.content.Context
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.ui.viewmodels.ExamsUiState
import com.draretec.colleges.ui.viewmodels.ExamsViewModel

internal class ExamsScaffoldContent(
    private val onNavigateToAttendance: () -> Unit,
    private val uiState: State<ExamsUiState>,
    private val viewModel: ExamsViewModel,
    private val availableCourses: List<String>,
    private val isBarcodeExpanded: MutableState<Boolean>,
    private val selectedCourse: MutableState<String?>,
    private val filteredExams: List<Exam>,
    private val onNavigateToExam: (String, Boolean) -> Unit,
    private val context: Context,
    private val lastTappedExamId: MutableState<String?>,
    private val unlockTapCount: MutableIntState,
    private val examToUnlock: MutableState<Exam?>,
    private val unlockCodeInput: MutableState<String>,
    private val showUnlockDialog: MutableState<Boolean>,
    private val onShowUnlockQr: (String, String?) -> Unit,
    private val onShowSecretCode: (String, String, String?) -> Unit
) {
    @Composable
    operator fun invoke() {
        Scaffold(
            topBar = { ExamsTopBar(this.onNavigateToAttendance, this.uiState, this.viewModel) },
            content = {
                ExamsContent(
                    it,
                    this.availableCourses,
                    this.uiState,
                    this.isBarcodeExpanded,
                    this.selectedCourse,
                    this.viewModel,
                    this.filteredExams,
                    this.onNavigateToExam,
                    this.context,
                    this.lastTappedExamId,
                    this.unlockTapCount,
                    this.examToUnlock,
                    this.unlockCodeInput,
                    this.showUnlockDialog,
                    this.onShowUnlockQr,
                    this.onShowSecretCode
                )
            }
        )
    }
}

/*
 * Renders one row of a lazy exam list as an ExamCard, turning card gestures into navigation,
 * view-model calls and writes to state objects passed in from outside. The hidden unlock gesture
 * counts taps in lastTappedExamId and unlockTapCount. Every row built with the same state objects
 * shares these counters, so a tap on another card restarts the count. When the count reaches the
 * threshold, the card either shows a toast if the exam is over or sets examToUnlock, clears
 * unlockCodeInput and raises showUnlockDialog.
 */
package com.draretec.colleges.ui.screens.exams

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.ui.viewmodels.ExamsUiState
import com.draretec.colleges.ui.viewmodels.ExamsViewModel

class ExamItemContent(
    private val items: List<Exam>,
    private val viewModel: ExamsViewModel,
    private val onNavigateToExam: (String, Boolean) -> Unit,
    private val context: Context,
    private val lastTappedExamId: MutableState<String?>,
    private val unlockTapCount: MutableIntState,
    private val uiState: State<ExamsUiState>,
    private val examToUnlock: MutableState<Exam?>,
    private val unlockCodeInput: MutableState<String>,
    private val showUnlockDialog: MutableState<Boolean>,
    private val onShowUnlockQr: (String, String) -> Unit,
    private val onShowSecretCode: (String, String, String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index comes from the lazy list and must lie within items, otherwise this throws.
        val exam = items[index]

        ExamCard(
            exam = exam,
            onClick = {
                onNavigateToExam(exam.id, false)
            },
            onDownload = {
                viewModel.downloadExam(exam.id)
            },
            onTap = {
                onNavigateToExam(exam.id, true)
            },
            onUnlockTap = {
                // Five consecutive taps on the same exam open the unlock dialog
                if (lastTappedExamId.value == exam.id) {
                    unlockTapCount.intValue = unlockTapCount.intValue + 1
                } else {
                    // A tap on a different exam restarts counting: after taps on A, A, then B, the
                    // count is 1 and belongs to B.
                    unlockTapCount.intValue = 1
                    lastTappedExamId.value = exam.id
                }
                if (unlockTapCount.intValue >= 5) {
                    if (isExamOver(exam, uiState.value.currentTime)) {
                        Toast.makeText(
                            context,
                            "عذراً، انتهى وقت الامتحان.",
                            Toast.LENGTH_LONG
                        ).show()
                        // lastTappedExamId still holds this exam, so the next tap counts as 1 and
                        // a finished exam needs five more taps before the toast shows again.
                        unlockTapCount.intValue = 0
                        return@ExamCard
                    }
                    examToUnlock.value = exam
                    // Clears text left over from an earlier unlock attempt before the dialog
                    // opens.
                    unlockCodeInput.value = ""
                    showUnlockDialog.value = true
                    unlockTapCount.intValue = 0
                }
            },
            isVerified = uiState.value.isTimeVerified,
            currentTime = uiState.value.currentTime,
            isPrivileged = uiState.value.userRole == "Teacher" || uiState.value.userRole == "Head of Department" || uiState.value.userRole == "Admin" || uiState.value.userRole == "Course Coordinator" || uiState.value.userRole == "Developer",
            onShowQr = { title: String ->
                viewModel.fetchExamUnlockQr(exam.id)
                onShowUnlockQr(exam.id, title)
            },
            onShowSecretCode = { code: String ->
                onShowSecretCode(exam.id, exam.title, code)
            },
            viewModel = viewModel
        )
    }
}

/*
 * Builds the rows of the exam list. The filtered exams are split into active, upcoming and
 * completed groups by the current time in the UI state. Each group that has exams gets a header
 * item and then one keyed row per exam. Rows receive the shared view model, the navigation
 * callbacks and the mutable state holders, so they read and write the same tap and unlock dialog
 * state the caller owns. When the filtered list is empty, only a message item is emitted.
 */
package com.draretec.colleges.ui.screens.exams

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.ui.viewmodels.ExamsUiState
import com.draretec.colleges.ui.viewmodels.ExamsViewModel

internal class ExamsLazyListContent(
    private val filteredExams: List<Exam>,
    private val uiState: State<ExamsUiState>,
    private val viewModel: ExamsViewModel,
    private val onNavigateToExam: (String, Boolean) -> Unit,
    private val context: Context,
    private val lastTappedExamId: MutableState<String?>,
    private val unlockTapCount: MutableIntState,
    private val examToUnlock: MutableState<Exam?>,
    private val unlockCodeInput: MutableState<String>,
    private val showUnlockDialog: MutableState<Boolean>,
    private val onShowUnlockQr: (String, String?) -> Unit,
    private val onShowSecretCode: (String, String, String?) -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        val uiState = this.uiState
        val filteredExams = this.filteredExams
        // Exams are split into active, upcoming and completed sections, each with its own header
        val activeExams = filteredExams.filter { isExamActive(it, uiState.value.currentTime) }
        val upcomingExams = filteredExams.filter { isExamUpcoming(it, uiState.value.currentTime) }
        val completedExams = filteredExams.filter { isExamCompleted(it, uiState.value.currentTime) }
        if (!activeExams.isEmpty()) {
            lazyListScope.item(null, null) { ActiveExamsHeader() }
            // Keys are exam ids and must be unique across the whole lazy list. An id that appears
            // twice, or that lands in two groups, makes Compose throw.
            lazyListScope.items(
                count = activeExams.size,
                key = { index -> activeExams[index].id },
                contentType = { null },
                itemContent = { index -> ActiveExamItemContent(activeExams[index], viewModel, onNavigateToExam, context, lastTappedExamId, unlockTapCount, uiState, examToUnlock, unlockCodeInput, showUnlockDialog, onShowUnlockQr, onShowSecretCode) }
            )
        }
        if (!upcomingExams.isEmpty()) {
            lazyListScope.item(null, null) { UpcomingExamsHeader() }
            // Upcoming rows get no last-tapped id, tap counter or unlock dialog state, unlike
            // active and completed rows.
            lazyListScope.items(
                count = upcomingExams.size,
                key = { index -> upcomingExams[index].id },
                contentType = { null },
                itemContent = { index -> UpcomingExamItemContent(upcomingExams[index], viewModel, onNavigateToExam, uiState, onShowUnlockQr, onShowSecretCode) }
            )
        }
        if (!completedExams.isEmpty()) {
            lazyListScope.item(null, null) { CompletedExamsHeader() }
            lazyListScope.items(
                count = completedExams.size,
                key = { index -> completedExams[index].id },
                contentType = { null },
                itemContent = { index -> CompletedExamItemContent(completedExams[index], viewModel, onNavigateToExam, context, lastTappedExamId, unlockTapCount, uiState, examToUnlock, unlockCodeInput, showUnlockDialog, onShowUnlockQr, onShowSecretCode) }
            )
        }
        // This checks the filtered list itself rather than the three groups.
        if (this.filteredExams.isEmpty()) {
            lazyListScope.item(null, null) { NoExamsMessage() }
        }
    }
}

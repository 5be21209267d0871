/*
 * Builds a centred header column that shows the exam title, then either a countdown or, in review
 * mode, the score, all read from the shared UI state. The view model is used only to format the
 * remaining time.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.draretec.colleges.ui.viewmodels.ExamTakingUiState
import com.draretec.colleges.ui.viewmodels.ExamTakingViewModel

internal class ExamTakingColumnContent(
    private val viewModel: ExamTakingViewModel,
    private val uiState: State<ExamTakingUiState>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // The title falls back to an ellipsis placeholder while exam is still null.
            Text(uiState.value.exam?.title ?: "...", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            if (!uiState.value.isReviewMode) {
                // Outside review mode, the time text takes the error colour below 300,000 ms, for
                // example 299,999 ms, while exactly 300,000 ms keeps onSurfaceVariant.
                Text("متبقي: ${viewModel.timeFormatted(uiState.value.timeRemainingMs)}",
                    color = if (uiState.value.timeRemainingMs < 5*60*1000) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall)
            } else if (uiState.value.totalScore != null) {
                // Without an exam, the denominator falls back to the question count, so 20
                // questions gives 20.0.
                val totalM = uiState.value.exam?.totalMarks ?: uiState.value.questionsMetadata.size.toDouble()
                // The score shows green when totalScore reaches passMarks and red otherwise; a
                // missing exam makes passMarks 0.0, so any non-negative score is green.
                Text("الدرجة: ${uiState.value.totalScore}/$totalM",
                    color = if ((uiState.value.totalScore ?: 0.0) >= (uiState.value.exam?.passMarks ?: 0.0)) Color(0xFF4CAF50) else Color(0xFFF44336),
                    style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/*
 * Draws the exam screen's controls: a row of progress dots, the student ID card, and the Previous,
 * Next or Submit buttons. ExamTakingControls reads the caller's ExamTakingUiState through a State
 * on each composition, so view model updates redraw it, and it sends every button click back to
 * ExamTakingViewModel. The barcode expansion flag is a MutableState from the caller, so both sides
 * share one value. Review mode hides the ID card and the Submit button and turns on Next in every
 * case.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.draretec.colleges.ui.components.StudentIDCard
import com.draretec.colleges.ui.viewmodels.ExamTakingUiState
import com.draretec.colleges.ui.viewmodels.ExamTakingViewModel

/**
 * Holds the State itself rather than a snapshot, so each read of uiState.value inside Content sees
 * the latest state.
 */
internal class ExamTakingControls(
    private val uiState: androidx.compose.runtime.State<ExamTakingUiState>,
    private val isBarcodeExpanded: MutableState<Boolean>,
    private val viewModel: ExamTakingViewModel
) {
    @Composable
    fun Content() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // One dot per entry in questionsMetadata; only the dot at currentQuestionIndex
                // uses the primary colour. Padding comes before background, so the colour fills
                // the 8 dp box less 2 dp on each side.
                uiState.value.questionsMetadata.forEachIndexed { index, _ ->
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .padding(horizontal = 2.dp)
                            .background(
                                color = if (index == uiState.value.currentQuestionIndex)
                                    MaterialTheme.colorScheme.primary
                                else
                                    MaterialTheme.colorScheme.outlineVariant,
                                shape = CircleShape
                            )
                    )
                }
            }

            // The ID card shows only when profile data has loaded and the exam is not in review
            // mode.
            uiState.value.profileData?.let { profile ->
                if (!uiState.value.isReviewMode) {
                    // Flipping the shared flag here also changes the caller's copy of the
                    // expansion state.
                    StudentIDCard(
                        profile = profile,
                        isExpanded = isBarcodeExpanded.value,
                        onToggleExpand = { isBarcodeExpanded.value = !isBarcodeExpanded.value }
                    )
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Worked case for Previous: at index 2 in a one-way exam outside review it is
                // disabled, but at index 2 in review it is enabled.
                val isReview = uiState.value.isReviewMode
                val currentIndex = uiState.value.currentQuestionIndex
                // Only the value 1 counts as one-way, so a null exam or any other value allows
                // going back.
                val isOneWay = uiState.value.exam?.oneWayMode == 1
                // Going back needs a previous question; one-way exams allow it only in review mode
                OutlinedButton(
                    onClick = { viewModel.previousQuestion() },
                    modifier = Modifier.weight(1f),
                    enabled = !((isReview || isOneWay || currentIndex <= 0) && !(isReview && currentIndex > 0))
                ) {
                    Text("Previous")
                }

                Spacer(Modifier.width(16.dp))
                // The last question replaces Next with Submit, or with an empty slot in review
                // mode.
                if (viewModel.isLastQuestion()) {
                    val isReadOnly = uiState.value.isReviewMode
                    if (!isReadOnly) {
                        // canProceed both enables Submit and picks the green colour, so a disabled
                        // Submit keeps the default colours.
                        val canSubmit = viewModel.canProceed
                        // Submit only opens the confirmation step and does not submit the exam
                        // directly.
                        Button(
                            onClick = { viewModel.toggleSubmitConfirmation(true) },
                            modifier = Modifier.weight(1f),
                            enabled = canSubmit,
                            colors = if (canSubmit) ButtonDefaults.buttonColors(
                                containerColor = Color(
                                    0xFF4CAF50
                                )
                            ) else ButtonDefaults.buttonColors()
                        ) {
                            Text("Submit")
                        }
                    } else {
                        // An empty weighted spacer keeps Previous at half the row's width when
                        // Submit is hidden.
                        Spacer(Modifier.weight(1f))
                    }
                } else {
                    // Review mode enables Next even when canProceed is false, so finished answers
                    // can be browsed freely.
                    Button(
                        onClick = { viewModel.nextQuestion() },
                        modifier = Modifier.weight(1f),
                        enabled = viewModel.canProceed || uiState.value.isReviewMode
                    ) {
                        Text("Next")
                    }
                }
            }
        }
    }
}

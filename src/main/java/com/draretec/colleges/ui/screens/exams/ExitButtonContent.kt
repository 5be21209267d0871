/*
 * Shows a back icon button that calls onFinish, but only in review mode. Otherwise it emits
 * nothing, so no exit button appears while the exam is being taken.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.draretec.colleges.ui.viewmodels.ExamTakingUiState

internal class ExitButtonContent(
    private val onFinish: () -> Unit,
    private val uiState: State<ExamTakingUiState>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading the state here adds or removes the button as isReviewMode changes.
        if (uiState.value.isReviewMode) {
            IconButton(onFinish) {
                Icon(Icons.AutoMirrored.Filled.ArrowForward, "رجوع")
            }
        }
    }
}

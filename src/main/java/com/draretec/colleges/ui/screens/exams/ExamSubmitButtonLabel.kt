/*
 * Supplies the content of the submit button as a composable RowScope lambda object. It reads the
 * shared exam UI state, so the label recomposes whenever isSubmitting changes.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.draretec.colleges.ui.viewmodels.ExamTakingUiState

internal class ExamSubmitButtonLabel(
    private val uiState: State<ExamTakingUiState>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(button: RowScope) {
        // Reading uiState.value here subscribes this content to the state, so the label swaps as
        // soon as isSubmitting flips.
        if (uiState.value.isSubmitting) {
            // The 24dp spinner is tinted onPrimary, matching content drawn on a primary-coloured
            // surface.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp
            )
            // Children of a RowScope lay out horizontally, so this 8dp spacer separates the
            // spinner from the in-progress text.
            Spacer(modifier = Modifier.width(8.dp))
            Text("جاري التسليم...")
        } else {
            Text("تسليم")
        }
    }
}

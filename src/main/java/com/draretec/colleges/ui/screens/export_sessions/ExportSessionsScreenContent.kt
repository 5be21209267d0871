/*
 * Renders the body of the export-sessions screen by choosing one of three views from the current
 * UI state: a loading view, an export progress view or the selection form. User actions in the
 * form go to the view model, which updates the state this object reads. The padding passed in by
 * the caller is applied inside a gradient background.
 */
package com.draretec.colleges.ui.screens.export_sessions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import com.draretec.colleges.ui.viewmodels.ExportSessionsUiState
import com.draretec.colleges.ui.viewmodels.ExportSessionsViewModel

class ExportSessionsScreenContent(
    private val colorScheme: ColorScheme,
    private val viewModel: ExportSessionsViewModel,
    private val uiState: State<ExportSessionsUiState>,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override operator fun invoke(innerPadding: PaddingValues) {
        // Delegating with `by` reads the State inside this composable, so every new UI state value
        // recomposes this body.
        val state by uiState
        // The gradient comes before the inner padding in the modifier chain, so it covers the
        // whole area while the content is inset.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            colorScheme.background,
                            colorScheme.surfaceVariant.copy(alpha = 0.3f)
                        )
                    )
                )
                .padding(innerPadding)
        ) {
            // Branch order sets priority: when isLoading and isExporting are both true, only the
            // loading view is shown.
            when {
                state.isLoading -> {
                    LoadingView()
                }

                state.isExporting -> {
                    // While exporting, the form is replaced rather than overlaid, so its selection
                    // and export callbacks cannot fire until isExporting turns false.
                    ExportProgressView(
                        progress = state.exportProgress,
                        status = state.exportStatusText
                    )
                }

                else -> {
                    // Three selection callbacks followed by two action callbacks
                    ExportSessionsContent(
                        state,
                        { viewModel.selectDepartment(it) },
                        { viewModel.selectStage(it) },
                        { viewModel.selectCourse(it) },
                        { viewModel.exportSessions() },
                        { viewModel.clearMessages() }
                    )
                }
            }
        }
    }
}

/*
 * Converts a chip index into a stage id, reading stages from uiState on each call. Index 0 and any
 * index past the list both pass null to selectStage.
 */
package com.draretec.colleges.ui.screens.library

import androidx.compose.runtime.State
import com.draretec.colleges.ui.viewmodels.LibraryState
import com.draretec.colleges.ui.viewmodels.LibraryViewModel

internal class StageSelectHandler(
    private val viewModel: LibraryViewModel,
    private val uiState: State<LibraryState>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        if (index == 0) {
            viewModel.selectStage(null)
        } else {
            // Index 1 maps to stages[0], index 2 to stages[1].
            val stage = uiState.value.stages.getOrNull(index - 1)
            viewModel.selectStage(stage?.id)
        }
    }
}

/*
 * Converts a chip index into a university id for the view model, looking up the universities in
 * uiState when the handler runs rather than when it is built.
 */
package com.draretec.colleges.ui.screens.library

import androidx.compose.runtime.State
import com.draretec.colleges.ui.viewmodels.LibraryState
import com.draretec.colleges.ui.viewmodels.LibraryViewModel

internal class UniversitySelectHandler(
    private val viewModel: LibraryViewModel,
    private val uiState: State<LibraryState>,
) : (Int) -> Unit {
    // Index 0 clears the selection; other indexes are offset by one.
    override fun invoke(index: Int) {
        if (index == 0) {
            viewModel.selectUniversity(null)
        } else {
            // With three universities, index 3 selects universities[2], while index 4 gives null,
            // which selectUniversity receives just as it does for index 0.
            val university = uiState.value.universities.getOrNull(index - 1)
            viewModel.selectUniversity(university?.id)
        }
    }
}

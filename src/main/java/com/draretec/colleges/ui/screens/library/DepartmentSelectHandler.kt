/*
 * Turns a chip index into a department id for the view model, reading the departments from uiState
 * each time it is called rather than when it is built.
 */
package com.draretec.colleges.ui.screens.library

import androidx.compose.runtime.State
import com.draretec.colleges.ui.viewmodels.LibraryState
import com.draretec.colleges.ui.viewmodels.LibraryViewModel

internal class DepartmentSelectHandler(
    private val viewModel: LibraryViewModel,
    private val uiState: State<LibraryState>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        if (index == 0) {
            viewModel.selectDepartment(null)
        } else {
            // For example, index 2 picks departments[1]; an index beyond the list yields null, the
            // same value index 0 sends.
            val department = uiState.value.departments.getOrNull(index - 1)
            viewModel.selectDepartment(department?.id)
        }
    }
}

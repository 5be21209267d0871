/*
 * Forces the view model to reload sessions using the current search term and the selected
 * department, course, section and stage.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

internal class SessionsScreenRefreshAction(
    private val viewModel: SessionsViewModel,
    private val searchTerm: MutableState<String>,
    private val selectedDepartment: MutableState<String>,
    private val selectedCourse: MutableState<String>,
    private val selectedSection: MutableState<String>,
    private val selectedStage: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The states are read when the action runs, so a refresh always uses the latest filter
        // values.
        viewModel.forceRefreshDataWithFilters(
            searchTerm.value,
            selectedDepartment.value,
            selectedCourse.value,
            selectedSection.value,
            selectedStage.value,
        )
    }
}

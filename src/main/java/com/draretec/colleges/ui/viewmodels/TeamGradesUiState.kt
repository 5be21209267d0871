/*
 * Models the team grades screen as one of three states: loading, loaded teams, or an error
 * message.
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.Team

sealed class TeamGradesUiState {
    object Loading : TeamGradesUiState()
    data class Success(val teams: List<Team>) : TeamGradesUiState()
    data class Error(val message: String) : TeamGradesUiState()
}

/*
 * Fetches the student's team grades from ApiService once when the ViewModel is created and again
 * on each fetchTeamGrades call. The result is exposed as a Loading, Success or Error state in
 * uiState.
 */
package com.draretec.colleges.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.api.ApiService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class StudentTeamGradesViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {

    private val _uiState = MutableStateFlow<TeamGradesUiState>(TeamGradesUiState.Loading)
    val uiState: StateFlow<TeamGradesUiState> = _uiState.asStateFlow()

    init {
        fetchTeamGrades()
    }

    fun fetchTeamGrades() {
        viewModelScope.launch {
            // Each fetch first resets the state to Loading, so a retry replaces an earlier Error
            // or Success.
            _uiState.value = TeamGradesUiState.Loading
            try {
                val response = apiService.getStudentTeamGrades()
                // Both HTTP success and the body's own success flag must hold. An HTTP error
                // usually has a null body, so it falls through to the default message.
                if (response.isSuccessful && response.body()?.success == true) {
                    // Missing data becomes an empty list, so the result is Success with no grades
                    // rather than Error.
                    val grades = response.body()?.data ?: emptyList()
                    _uiState.value = TeamGradesUiState.Success(grades)
                } else {
                    val errorMessage = response.body()?.message ?: "حدث خطأ غير معروف"
                    _uiState.value = TeamGradesUiState.Error(errorMessage)
                }
            } catch (e: Exception) {
                _uiState.value = TeamGradesUiState.Error("فشل الاتصال: ${e.localizedMessage}")
            }
        }
    }
}

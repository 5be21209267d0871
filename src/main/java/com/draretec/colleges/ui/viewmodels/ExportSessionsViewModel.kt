package com.draretec.colleges.ui.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.api.ExportRequest
import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Department
import com.draretec.colleges.data.models.Stage
import com.draretec.colleges.data.repository.ExportSessionsRepository
import com.draretec.colleges.utils.NetworkUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.net.URL
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Department → stage → course selection and the export of all of a course's sessions to an .xlsx
 * file in the exports folder, where the downloads tab lists it.
 */
@HiltViewModel
class ExportSessionsViewModel @Inject constructor(
    private val exportSessionsRepository: ExportSessionsRepository,
    private val networkUtils: NetworkUtils,
    @ApplicationContext private val context: Context
) : ViewModel() {

    private val _uiState = MutableStateFlow(ExportSessionsUiState())
    val uiState: StateFlow<ExportSessionsUiState> = _uiState.asStateFlow()

    init {
        loadDepartments()
    }

    fun loadDepartments() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            exportSessionsRepository.getExportSessionsData()
                .onSuccess { r -> _uiState.update { it.copy(isLoading = false, departments = r.departments ?: emptyList(), errorMessage = r.message.takeIf { !r.ok }) } }
                .onFailure { e -> _uiState.update { it.copy(isLoading = false, errorMessage = e.message) } }
        }
    }

    fun selectDepartment(department: Department) {
        _uiState.update { it.copy(selectedDepartment = department, selectedStage = null, selectedCourse = null, stages = emptyList(), courses = emptyList()) }
        val departmentId = department.id ?: return
        viewModelScope.launch {
            exportSessionsRepository.getStagesForDepartment(departmentId)
                .onSuccess { r -> _uiState.update { it.copy(stages = r.stages ?: emptyList(), errorMessage = r.message.takeIf { !r.ok }) } }
                .onFailure { e -> _uiState.update { it.copy(errorMessage = e.message) } }
        }
    }

    fun selectStage(stage: Stage) {
        _uiState.update { it.copy(selectedStage = stage, selectedCourse = null, courses = emptyList()) }
        val departmentId = _uiState.value.selectedDepartment?.id ?: return
        val stageId = stage.id ?: return
        viewModelScope.launch {
            exportSessionsRepository.getCoursesForStage(departmentId, stageId)
                .onSuccess { r ->
                    val courses = r.courses.orEmpty().map { Course(it.id, it.name, it.code) }
                    _uiState.update { it.copy(courses = courses, errorMessage = r.message.takeIf { !r.ok }) }
                }
                .onFailure { e -> _uiState.update { it.copy(errorMessage = e.message) } }
        }
    }

    fun selectCourse(course: Course) {
        _uiState.update { it.copy(selectedCourse = course) }
    }

    /** Asks the server to build the file, then saves it under exports/ (external files dir). */
    fun exportSessions() {
        val state = _uiState.value
        val request = ExportRequest(
            state.selectedDepartment?.id ?: return,
            state.selectedStage?.id ?: return,
            state.selectedCourse?.id ?: return
        )
        if (!networkUtils.isNetworkAvailable()) {
            _uiState.update { it.copy(errorMessage = "لا يوجد اتصال بالإنترنت") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isExporting = true, exportProgress = 0.2, exportStatusText = "جاري تجهيز الملف...", errorMessage = null, successMessage = null) }
            exportSessionsRepository.exportAllSessions(request)
                .onSuccess { r ->
                    val url = r.download_url
                    if (!r.ok || url == null) {
                        _uiState.update { it.copy(isExporting = false, errorMessage = r.message ?: "فشل في تصدير الجلسات") }
                        return@launch
                    }
                    _uiState.update { it.copy(exportProgress = 0.6, exportStatusText = "جاري تحميل الملف...") }
                    try {
                        val name = File(r.filename ?: "all_sessions_${request.courseId}_${System.currentTimeMillis()}.xlsx").name
                        val file = withContext(Dispatchers.IO) {
                            val dir = File(context.getExternalFilesDir(null), "exports").apply { mkdirs() }
                            File(dir, name).apply { URL(url).openStream().use { input -> outputStream().use { input.copyTo(it) } } }
                        }
                        _uiState.update { it.copy(isExporting = false, exportProgress = 1.0, successMessage = "تم حفظ الملف: ${file.name}") }
                    } catch (e: Exception) {
                        _uiState.update { it.copy(isExporting = false, errorMessage = "فشل في تحميل الملف: ${e.message}") }
                    }
                }
                .onFailure { e -> _uiState.update { it.copy(isExporting = false, errorMessage = e.message) } }
        }
    }

    fun clearMessages() {
        _uiState.update { it.copy(errorMessage = null, successMessage = null) }
    }
}

/*
 * Loads a session's edit details and then the edit options through the view model, writing the
 * results into the edit screen's state holders. The two suspend calls run one after the other. The
 * first fills department, stage, course, shift, lecture type and the original times. Each failure
 * writes errorMessage, and the second call's failure replaces any earlier message.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.api.SessionEditOptionsResponse
import com.draretec.colleges.data.models.Session
import com.draretec.colleges.ui.viewmodels.SessionsViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal suspend fun loadSessionEditState(
    viewModel: SessionsViewModel,
    session: Session,
    sessionInfo: MutableState<Session?>,
    selectedDepartmentName: MutableState<String?>,
    selectedStageName: MutableState<String?>,
    selectedCourseId: MutableState<String?>,
    selectedShift: MutableState<String?>,
    selectedLectureType: MutableState<String?>,
    originalStartTime: MutableState<Date?>,
    originalEndTime: MutableState<Date?>,
    customDate: MutableState<Date?>,
    isLoadingSessionInfo: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    editOptions: MutableState<SessionEditOptionsResponse?>
) {
    viewModel.clearEditSessionState()

    viewModel.getSessionAttendanceForEdit(session.id)
        .onSuccess { response ->
            sessionInfo.value = response.session

            // Fall back to the passed-in session when the server returns none
            val sessionForSelection = response.session ?: session
            // Only the first of several comma-joined names is selected, so "A, B" selects "A";
            // stage works the same way.
            selectedDepartmentName.value = sessionForSelection.departmentName?.split(",")?.firstOrNull()?.trim()
            selectedStageName.value = sessionForSelection.stageName?.split(",")?.firstOrNull()?.trim()
            selectedCourseId.value = sessionForSelection.courseId
            selectedShift.value = normalizeShiftValue(sessionForSelection.shift)
            selectedLectureType.value = normalizeLectureTypeValue(sessionForSelection.lectureType)

            try {
                // Both times must match this pattern exactly. If the start time fails to parse,
                // the end time is not set at all.
                val isoFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                val startTime = isoFormat.parse(sessionForSelection.startTime)
                originalStartTime.value = startTime
                val endTime = isoFormat.parse(sessionForSelection.endTime)
                originalEndTime.value = endTime

                // The editable date starts out equal to the original start time.
                customDate.value = originalStartTime.value
                // The loading flag is cleared on the success, parse-error and failure paths alike.
                isLoadingSessionInfo.value = false
            } catch (e: Exception) {
                errorMessage.value = "خطأ في تحليل بيانات الجلسة: ${e.message}"
                isLoadingSessionInfo.value = false
            }
        }
        .onFailure { error ->
            errorMessage.value = error.message ?: "خطأ في تحميل تفاصيل الجلسة"
            isLoadingSessionInfo.value = false
        }

    // This runs whatever the outcome of the first request.
    viewModel.getSessionEditOptions()
        .onSuccess { options -> editOptions.value = options }
        .onFailure { error -> errorMessage.value = error.message ?: "خطأ في تحميل خيارات التعديل" }
}

/*
 * Saves an edited session and is itself a no-argument function object, so it can be passed
 * straight in as a click handler. It first checks that a date, department, stage, course and at
 * least one section are chosen. It then builds new start and end timestamps by putting the
 * original times of day onto the chosen date, derives the weekday number and the duration, and
 * hands everything to SessionsViewModel.updateSession. The loading and error states are shared
 * with the dialog, which shows progress and messages while the result arrives.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Session
import com.draretec.colleges.ui.viewmodels.SessionsViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EditSessionSaveAction(
    private val session: Session,
    private val viewModel: SessionsViewModel,
    private val customDate: MutableState<Date?>,
    private val selectedDepartmentName: MutableState<String?>,
    private val selectedStageName: MutableState<String?>,
    private val selectedCourseId: MutableState<String?>,
    private val selectedSectionIds: MutableState<List<String>>,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val sessionInfo: MutableState<Session?>,
    private val originalStartTime: MutableState<Date?>,
    private val originalEndTime: MutableState<Date?>,
    private val selectedShift: MutableState<String?>,
    private val selectedLectureType: MutableState<String?>,
    private val onSuccess: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Null or empty text selections and an empty section list all fail this check. Department
        // and stage are required here but are not among the values passed to updateSession.
        if (customDate.value == null ||
            selectedDepartmentName.value.isNullOrEmpty() ||
            selectedStageName.value.isNullOrEmpty() ||
            selectedCourseId.value.isNullOrEmpty() ||
            selectedSectionIds.value.isEmpty()
        ) {
            errorMessage.value = "يرجى ملء جميع الحقول المطلوبة (القسم، المرحلة، المادة، الشعب، التاريخ)"
            return
        }

        // Loading is raised and any earlier error is cleared before the work starts, so a retry
        // after a failure does not show a stale message.
        isLoading.value = true
        errorMessage.value = null

        // The same pattern is used to parse the stored times and to format the new ones. Locale.US
        // keeps the digits ASCII whatever the device locale is.
        val isoFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // Prefers the freshly loaded session info and falls back to the session the dialog was
        // opened with.
        val initialSession = sessionInfo.value ?: session
        // A time already captured by the dialog wins; otherwise the session's stored text is
        // parsed.
        val startTimeOriginal = originalStartTime.value ?: isoFormat.parse(initialSession.startTime)
        val endTimeOriginal = originalEndTime.value ?: isoFormat.parse(initialSession.endTime)

        if (startTimeOriginal == null || endTimeOriginal == null) {
            isLoading.value = false
            errorMessage.value = "تعذر قراءة وقت الجلسة الأصلي"
            return
        }

        // Only hour, minute and second are copied from the original start, and the date comes from
        // customDate. For example, an original 09:15:00 start moved to the chosen day gives that
        // day at 09:15:00.
        val calStart = Calendar.getInstance().apply { time = customDate.value!! }
        val calOld = Calendar.getInstance().apply { time = startTimeOriginal }
        calStart.set(Calendar.HOUR_OF_DAY, calOld.get(Calendar.HOUR_OF_DAY))
        calStart.set(Calendar.MINUTE, calOld.get(Calendar.MINUTE))
        calStart.set(Calendar.SECOND, calOld.get(Calendar.SECOND))
        val newStartDate = calStart.time

        // The end is built the same way on the same chosen day, so the session keeps its time
        // window while its date moves.
        val calEndOld = Calendar.getInstance().apply { time = endTimeOriginal }
        val calEnd = Calendar.getInstance().apply { time = customDate.value!! }
        calEnd.set(Calendar.HOUR_OF_DAY, calEndOld.get(Calendar.HOUR_OF_DAY))
        calEnd.set(Calendar.MINUTE, calEndOld.get(Calendar.MINUTE))
        calEnd.set(Calendar.SECOND, calEndOld.get(Calendar.SECOND))
        val newEndDate = calEnd.time

        // Monday is sent as 1 through Sunday as 7
        val dayOfWeek = calStart.get(Calendar.DAY_OF_WEEK)
        // Calendar numbers Sunday as 1 through Saturday as 7. So Monday (2) becomes 1, Saturday
        // (7) becomes 6, and Sunday is mapped to 7 on its own.
        val weekdayNumber = if (dayOfWeek == Calendar.SUNDAY) 7 else dayOfWeek - 1
        // Milliseconds are divided by 60000 and truncated. For example, 09:00:00 to 10:30:00 is
        // 5,400,000 ms, which gives 90.
        val durationMinutes = ((newEndDate.time - newStartDate.time) / 60000).toInt()

        // Section ids are sent as one comma-joined string, so a and b become "a,b". A missing
        // lecture number is sent as 1.
        viewModel.updateSession(
            sessionId = session.id,
            weekday = weekdayNumber,
            startTime = isoFormat.format(newStartDate),
            endTime = isoFormat.format(newEndDate),
            courseId = selectedCourseId.value,
            sectionIds = selectedSectionIds.value.joinToString(","),
            lectureType = selectedLectureType.value,
            shift = selectedShift.value,
            durationMinutes = durationMinutes,
            lectureNumber = initialSession.lectureNumber ?: 1,
            onComplete = { result ->
                result.onSuccess {
                    // Success only invokes the onSuccess callback.
                    onSuccess()
                }.onFailure { error ->
                    errorMessage.value = error.message
                    // Failure shows the error's message and lowers loading so the user can try
                    // again.
                    isLoading.value = false
                }
            }
        )
    }
}

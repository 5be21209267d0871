/*
 * Saves the add-lecture form as a local lecture. It closes the confirm dialog, raises the loading
 * flag and turns the chosen start time and date into the values createLocalLecture takes. It then
 * calls createLocalLecture and either dismisses or sets an error. The course, department, stage
 * and section names are fixed when the object is built, while the other inputs are read from state
 * on each call.
 */
package com.draretec.colleges.ui.screens.schedule

import android.util.Log
import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.FilterCourse
import com.draretec.colleges.data.models.FilterDepartment
import com.draretec.colleges.data.models.FilterStage
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class SubmitLecture(
    private val viewModel: ScheduleViewModel,
    private val course: FilterCourse?,
    private val dept: FilterDepartment?,
    private val stage: FilterStage?,
    private val sectionNames: List<String>,
    private val onDismiss: () -> Unit,
    private val showConfirmDialogDelegate: MutableState<Boolean>,
    private val isLoadingDelegate: MutableState<Boolean>,
    private val startTimeDelegate: MutableState<Calendar>,
    private val customDateDelegate: MutableState<Calendar>,
    private val shiftDelegate: MutableState<String>,
    private val lectureTypeDelegate: MutableState<String>,
    private val selectedWeekdayDelegate: MutableState<Int>,
    private val durationMinutesDelegate: MutableState<Int>,
    private val lectureNumberDelegate: MutableState<Int>,
    private val selectedRoomNameDelegate: MutableState<String>,
    private val errorMessageDelegate: MutableState<String?>
) : Function0<Unit> {
        override fun invoke() {
            // The confirm dialog is closed before any work, so it is gone whether creation
            // succeeds or fails.
            setShowConfirmDialog(showConfirmDialogDelegate, false)
            isLoadingDelegate.value = true

            // This is a 24-hour pattern, so a start time of 2:05 PM becomes "14:05"; only the hour
            // and minute of the start Calendar are used.
            val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            val timeString = timeFormat.format(getStartTime(startTimeDelegate).time)

            // Today is truncated to midnight, so the comparison below is by calendar day and not
            // by time of day.
            val today = Calendar.getInstance()
            today.set(Calendar.HOUR_OF_DAY, 0)
            today.set(Calendar.MINUTE, 0)
            today.set(Calendar.SECOND, 0)
            today.set(Calendar.MILLISECOND, 0)

            // إذا كان تاريخ محدد، احفظه كتاريخ محلي
            val selectedDate = (getCustomDate(customDateDelegate).clone() as Calendar)
                                  .apply {
                                      set(Calendar.HOUR_OF_DAY, 0)
                                      set(Calendar.MINUTE, 0)
                                      set(Calendar.SECOND, 0)
                                      set(Calendar.MILLISECOND, 0)
                                  }
            // selectedDate is a truncated clone, so the state's Calendar is left untouched. A
            // custom date of today at 14:30 truncates to the same midnight as today and gives
            // null. Tomorrow at any hour gives tomorrow's midnight, so only a different day is
            // sent as customDate.
            val customDateToUse = if (selectedDate.timeInMillis != today.timeInMillis
            ) {
                // The date is rebuilt from the custom date's year, month and day at midnight in
                // the default time zone, and passed on as a Date.
                Calendar.getInstance()
                        .apply {
                            set(Calendar.YEAR, getCustomDate(customDateDelegate).get(Calendar.YEAR))
                            set(Calendar.MONTH, getCustomDate(customDateDelegate).get(Calendar.MONTH))
                            set(Calendar.DAY_OF_MONTH, getCustomDate(customDateDelegate).get(Calendar.DAY_OF_MONTH))
                            set(Calendar.HOUR_OF_DAY, 0)
                            set(Calendar.MINUTE, 0)
                            set(Calendar.SECOND, 0)
                            set(Calendar.MILLISECOND, 0)
                        }
                        .time
            } else null

            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // These debug logs record today, the chosen date and the day-comparison result, with
            // millisecond values that show why the two dates matched or not.
            Log.d(
                "CreateLocalLecture",
                    "تاريخ اليوم: ${dateFormat.format(today.time)} (${today.timeInMillis})"
            )
            Log.d(
                "CreateLocalLecture",
                    "التاريخ المختار: ${dateFormat.format(selectedDate.time)} (${selectedDate.timeInMillis})"
            )
            Log.d(
                "CreateLocalLecture",
                    "customDateToUse: ${if (customDateToUse != null) dateFormat.format(customDateToUse) else "null"}"
            )

            // A missing course or department becomes an empty string, while a missing stage passes
            // null as the stage name. The return value is used directly to decide success.
            val localLectureId =
                    viewModel.createLocalLecture(
                            courseName = course?.title ?: "",
                            courseCode = course?.code ?: "",
                            departmentName = dept?.name ?: "",
                            stageName = stage?.name,
                            sectionNames = sectionNames,
                            shift = getShift(shiftDelegate),
                            lectureType = getLectureType(lectureTypeDelegate),
                            weekday = getSelectedWeekday(selectedWeekdayDelegate),
                            startTime = timeString,
                            durationMinutes = getDurationMinutes(durationMinutesDelegate),
                            lectureNumber = getLectureNumber(lectureNumberDelegate),
                            roomName = getSelectedRoomName(selectedRoomNameDelegate),
                            customDate = customDateToUse
                    )

            // The flag is cleared before the result is checked, so loading ends on both success
            // and failure.
            isLoadingDelegate.value = false

            // Only a non-null id counts as success; otherwise onDismiss is not called and an error
            // message is set instead.
            if (localLectureId != null) {
                onDismiss()
            } else {
                setErrorMessage(errorMessageDelegate, "فشل في إنشاء المحاضرة المحلية")
            }
        }
}

/*
 * Renders one attendance row per student for a single schedule item and wires each row's selection
 * and marking actions to the view model. Row selection is held in one shared MutableState that
 * stores a student key. Each present, absent or late action calls markAttendance and then clears
 * that selection. Remove, expel and uniform-violation actions go to separate action objects that
 * get the same view model and selection state.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.StudentAttendance
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel

/**
 * Implementing Function1<LazyListScope, Unit> gives an instance the same type as a lazy-list
 * content lambda.
 */
internal class AttendanceListContent(
    private val filteredAttendances: List<StudentAttendance>,
    private val scheduleItem: ScheduleItem,
    private val selectedStudentBarcodeState: MutableState<String?>,
    private val viewModel: AttendanceViewModel
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // The key lambda uses the barcode, or the id when the barcode is null, so Compose keys
        // must stay unique across rows. The contentType lambda returns null for every row, so all
        // rows count as one content type.
        scope.items(filteredAttendances.size, { filteredAttendances[it].student.barcode ?: filteredAttendances[it].student.id }, { null }) { index ->
            val attendance = filteredAttendances[index]
            // Selection is stored as the row's key, the barcode (the id when there is none), not an
            // index, so it stays on the same student after reordering. Toggling the selected row
            // clears it, and every mark action clears it too.
            val key = attendance.student.barcode ?: attendance.student.id
            // The mark lambdas differ only in flags: present sends present=true, absent sends
            // present=false, and late sends present=true with late=true. All three pass the row's
            // scanTime as attendanceDate.
            DetailedStudentAttendanceItem(
                attendance = attendance,
                scheduleItem = scheduleItem,
                isSelected = key == selectedStudentBarcodeState.value,
                onToggleSelection = {
                    selectedStudentBarcodeState.value = if (selectedStudentBarcodeState.value == key) null else key
                },
                onMarkPresent = { studentAttendance ->
                    viewModel.markAttendance(
                        studentId = studentAttendance.student.id,
                        scheduleId = scheduleItem.id,
                        present = true,
                        attendanceDate = studentAttendance.scanTime
                    )
                    selectedStudentBarcodeState.value = null
                },
                onMarkAbsent = { studentAttendance ->
                    viewModel.markAttendance(
                        studentId = studentAttendance.student.id,
                        scheduleId = scheduleItem.id,
                        present = false,
                        attendanceDate = studentAttendance.scanTime
                    )
                    selectedStudentBarcodeState.value = null
                },
                onMarkLate = { studentAttendance ->
                    viewModel.markAttendance(
                        studentId = studentAttendance.student.id,
                        scheduleId = scheduleItem.id,
                        present = true,
                        attendanceDate = studentAttendance.scanTime,
                        late = true
                    )
                    selectedStudentBarcodeState.value = null
                },
                onRemove = RemoveStudentAction(viewModel, selectedStudentBarcodeState),
                onExpel = ExpelStudentAction(viewModel, selectedStudentBarcodeState),
                onUniformViolation = MarkUniformViolationAction(viewModel, selectedStudentBarcodeState)
            )
        }
    }
}

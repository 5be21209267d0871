/*
 * Lays out the body of the create-local-lecture dialog as a fixed title bar, a scrolling stack of
 * field cards, and a fixed footer with cancel and confirm buttons. Apart from the remembered
 * scroll position and confirm lambda, this function keeps no form values itself. Every value
 * arrives as a parameter, and every edit it wires up leaves through a callback, so the caller owns
 * the form state. Each card hands its fields to a separate content composable, and some also get
 * an earlier choice: stage gets the department id, course gets the stage id, and sections get the
 * lecture type. The confirm button goes through confirmClickAction before onShowConfirmDialog is
 * reached.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draretec.colleges.data.models.FilterCourse
import com.draretec.colleges.data.models.FilterDepartment
import com.draretec.colleges.data.models.FilterSection
import com.draretec.colleges.data.models.FilterStage
import com.draretec.colleges.data.models.RoomOption

/**
 * يبني محتوى الـ Dialog الكامل: العنوان، الحقول القابلة للتمرير، وأزرار الإلغاء والتأكيد.
 * تُمرّر كـ content إلى Card.
 */
@Composable
internal fun ColumnScope.CreateLocalLectureColumnContent(
    onDismiss: () -> Unit,
    colorScheme: ColorScheme,
    isInitialLoading: Boolean,
    availableDepartments: List<FilterDepartment>,
    errorMessage: String?,
    selectedDepartmentId: String?,
    onDepartmentChange: (String) -> Unit,
    availableStages: List<FilterStage>,
    selectedStageId: String?,
    onStageChange: (String) -> Unit,
    availableCourses: List<FilterCourse>,
    selectedCourseId: String?,
    onCourseChange: (String) -> Unit,
    shift: String,
    onShiftChange: (String) -> Unit,
    lectureType: String,
    onTypeChange: (String) -> Unit,
    availableSections: List<FilterSection>,
    selectedSectionIds: Set<String>,
    onSectionsChange: (Set<String>) -> Unit,
    customDate: java.util.Calendar?,
    showDatePicker: Boolean,
    onShowDatePicker: (Boolean) -> Unit,
    onDateChange: (java.util.Calendar) -> Unit,
    selectedBuilding: String?,
    onBuildingChange: (String?) -> Unit,
    availableBuildings: List<String>,
    showCreateBuildingDialog: Boolean,
    onShowBuildingDialog: (Boolean) -> Unit,
    selectedRoomName: String?,
    onRoomChange: (String?) -> Unit,
    availableRooms: List<RoomOption>,
    showCreateRoomDialog: Boolean,
    onShowRoomDialog: (Boolean) -> Unit,
    onErrorClear: () -> Unit,
    startTime: java.util.Calendar?,
    showTimePicker: Boolean,
    onShowTimePicker: (Boolean) -> Unit,
    onTimeChange: (java.util.Calendar) -> Unit,
    durationMinutes: Int?,
    onDurationChange: (Int) -> Unit,
    isFormValid: Boolean,
    isLoading: Boolean,
    onShowConfirmDialog: () -> Unit
) {
    // The middle column is weighted, so it is measured after the title bar and footer. Those two
    // keep their natural height and the scrolling area gets whatever height is left, which keeps
    // the buttons visible however long the form grows.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ── شريط العنوان ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "إنشاء محاضرة محلية",
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            // The close icon and the Cancel button both call onDismiss, so both ways out of the
            // dialog behave the same.
            IconButton(onClick = onDismiss) {
                Icon(Icons.Default.Close, contentDescription = "إغلاق")
            }
        }

        HorizontalDivider()

        // ── المحتوى القابل للتمرير ──
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // ── مؤشر التحميل الأولي ──
            if (isInitialLoading && availableDepartments.isEmpty()) {
                // The spinner shows only while isInitialLoading is true and no departments have
                // arrived yet. With isInitialLoading true and three departments already loaded, it
                // stays hidden. The cards below render in both cases, so this block sits above the
                // form rather than replacing it.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(40.dp),
                            color = colorScheme.primary
                        )
                        Text(
                            "جاري تحميل البيانات...",
                            color = colorScheme.onSurfaceVariant,
                            fontSize = 14.sp
                        )
                    }
                }
            }

            // ── كارت خطأ ──
            if (errorMessage != null) {
                // The card is shown whenever errorMessage is non-null, placed before the first
                // field card so it sits at the top of the scroll area. This function never clears
                // it; onErrorClear is only handed on to the room card and the confirm action.
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = colorScheme.errorContainer
                    )
                ) {
                    ErrorCardContent(
                        message = errorMessage,
                        colorScheme = colorScheme
                    )
                }
            }

            // ── قسم 1: القسم ──
            SectionCard("القسم *") {
                DepartmentSectionContent(
                    availableDepartments = availableDepartments,
                    selectedDepartmentId = selectedDepartmentId,
                    onDepartmentChange = onDepartmentChange
                )
            }

            // ── قسم 2: المرحلة ──
            SectionCard("المرحلة *") {
                // Besides its own list and selection, this card is handed selectedDepartmentId
                // from the card above, the only earlier choice it receives.
                StageSectionContent(
                    availableStages = availableStages,
                    selectedStageId = selectedStageId,
                    selectedDepartmentId = selectedDepartmentId,
                    onStageChange = onStageChange
                )
            }

            // ── قسم 3: المادة ──
            SectionCard("المادة *") {
                // Besides its own list and selection, this card is handed selectedStageId from the
                // stage card above, the only earlier choice it receives.
                CourseSectionContent(
                    availableCourses = availableCourses,
                    selectedCourseId = selectedCourseId,
                    selectedStageId = selectedStageId,
                    onCourseChange = onCourseChange
                )
            }

            // ── قسم 4: الشفت ──
            SectionCard("الشفت *") {
                ShiftSectionContent(shift = shift, onShiftChange = onShiftChange)
            }

            // ── قسم 5: نوع المحاضرة ──
            SectionCard("نوع المحاضرة *") {
                LectureTypeSectionContent(lectureType = lectureType, onTypeChange = onTypeChange)
            }

            // ── قسم 6: الشعب ──
            SectionCard("الشعب *") {
                // The sections card is the only field card given lectureType, the value set in the
                // card just above it, along with the whole current set of selected ids.
                SectionsSectionContent(
                    lectureType = lectureType,
                    availableSections = availableSections,
                    selectedSectionIds = selectedSectionIds,
                    onSectionsChange = onSectionsChange
                )
            }

            // ── قسم 7: التاريخ (اختياري) ──
            SectionCard("تاريخ الجلسة") {
                // Unlike the cards before it, this title has no asterisk. Whether the picker is
                // open lives with the caller as showDatePicker and is toggled through
                // onShowDatePicker.
                DateSectionContent(
                    customDate = customDate,
                    showDatePicker = showDatePicker,
                    onShowDatePicker = onShowDatePicker,
                    onDateChange = onDateChange
                )
            }

            // The divider and the note below it split the dated cards above from the building and
            // room cards that follow.
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 8.dp),
                color = colorScheme.outline.copy(alpha = 0.3f)
            )
            
            Text(
                text = "ملاحظة: الحقول التي بالأسفل ليست إجبارية",
                color = colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
                style = MaterialTheme.typography.bodySmall
            )

            // ── قسم 8: المبنى (غير إجباري) ──
            SectionCard("المبنى") {
                // The building options and the create-building dialog flag both come from the
                // caller. onBuildingChange takes a nullable String, so a selection can be set back
                // to null, which also hides the room card below.
                BuildingSectionContent(
                    selectedBuilding = selectedBuilding,
                    availableBuildings = availableBuildings,
                    showCreateBuildingDialog = showCreateBuildingDialog,
                    onBuildingChange = onBuildingChange,
                    onShowBuildingDialog = onShowBuildingDialog
                )
            }

            // ── قسم 9: القاعة (غير إجباري) ──
            if (selectedBuilding != null && selectedBuilding.isNotEmpty()) {
                SectionCard("القاعة الدراسية") {
                    // The room card is rendered only when a building is chosen; a null or empty
                    // selectedBuilding removes it entirely. Inside the check, selectedBuilding is
                    // smart-cast to a non-null String before it is passed on.
                    RoomSectionContent(
                        selectedRoomName = selectedRoomName,
                        availableRooms = availableRooms,
                        selectedBuilding = selectedBuilding,
                        showCreateRoomDialog = showCreateRoomDialog,
                        onRoomChange = onRoomChange,
                        onShowRoomDialog = onShowRoomDialog,
                        onErrorClear = onErrorClear
                    )
                }
            }

            // ── قسم 10: وقت البداية ──
            SectionCard("وقت البدء *") {
                // As with the date card, the picker's open state is held by the caller. startTime
                // is a nullable Calendar, so having no time chosen yet is a valid input here.
                TimeSectionContent(
                    startTime = startTime,
                    showTimePicker = showTimePicker,
                    onShowTimePicker = onShowTimePicker,
                    onTimeChange = onTimeChange
                )
            }

            // ── قسم 11: المدة ──
            SectionCard("مدة المحاضرة *") {
                // durationMinutes is nullable while onDurationChange takes a plain Int, so the
                // card can show an unset duration but only reports concrete values back.
                DurationSectionContent(durationMinutes = durationMinutes, onDurationChange = onDurationChange)
            }
        }

        HorizontalDivider()

        // --- زرا الإلغاء والتأكيد ---
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Weight 1f on both buttons splits the row width equally, after the 8dp gap between
            // them.
            androidx.compose.material3.TextButton(
                onClick = onDismiss,
                modifier = Modifier.weight(1f)
            ) {
                Text("إلغاء")
            }
            // The remember is keyed only on isFormValid, so the lambda, and the callbacks it
            // captures, are rebuilt only when that flag changes, not on every recomposition.
            val onConfirm = remember(isFormValid) {
                {
                    confirmClickAction(
                        onFormValid = { onShowConfirmDialog() },
                        isFormValid = isFormValid,
                        onErrorClear = onErrorClear
                    )
                }
            }
            // The button is enabled only when the form is valid and isLoading is false. For
            // example, isFormValid true with isLoading true leaves it disabled until loading ends,
            // so onConfirm cannot run in the meantime.
            Button(
                onClick = onConfirm,
                modifier = Modifier.weight(1f),
                enabled = isFormValid && !isLoading
            ) {
                // The button's content is produced by confirmButtonLabel from isLoading alone, so
                // it switches as soon as loading starts or stops.
                confirmButtonLabel(isLoading)
            }
        }
    }
}

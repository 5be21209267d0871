/*
 * Shows a stage picker of stage names and passes the chosen stage's id to setSelectedStageId; it
 * stays disabled while selectedDepartmentId is null.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.Composable

import com.draretec.colleges.data.models.FilterStage

@Composable
internal fun StageSection(
    availableStages: List<FilterStage>,
    selectedStageId: String?,
    setSelectedStageId: (String?) -> Unit,
    selectedDepartmentId: String?
) {
    // An index outside availableStages gives a null id, and an unmatched selected id shows empty
    // text.
    DropdownMenuField(
        value = availableStages.find { it.id == selectedStageId }?.name ?: "",
        label = "اختر المرحلة",
        options = availableStages.map { it.name },
        onOptionSelected = { index ->
            setSelectedStageId(availableStages.getOrNull(index)?.id)
        },
        enabled = selectedDepartmentId != null
    )
}

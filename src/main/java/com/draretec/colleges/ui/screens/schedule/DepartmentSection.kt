/*
 * Shows a department picker of department names and passes the chosen department's id to
 * setSelectedDepartmentId.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.Composable

import com.draretec.colleges.data.models.FilterDepartment

@Composable
internal fun DepartmentSection(
    availableDepartments: List<FilterDepartment>,
    selectedDepartmentId: String?,
    setSelectedDepartmentId: (String?) -> Unit
) {
    // A selected id with no match shows empty text, and an index past the list end yields a null
    // id.
    DropdownMenuField(
        value = availableDepartments.find { it.id == selectedDepartmentId }?.name ?: "",
        label = "اختر القسم",
        options = availableDepartments.map { it.name },
        onOptionSelected = { index ->
            setSelectedDepartmentId(availableDepartments.getOrNull(index)?.id)
        }
    )
}

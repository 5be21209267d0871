/*
 * Stage picker inside an exposed dropdown box: a read-only outlined field shows the current stage
 * and anchors a menu listing the given stage names. The shown name falls back from the user's pick
 * to the loaded session info, then to the passed session. Picking a stage writes the shared
 * selection state and clears the course and section choices.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.draretec.colleges.data.models.Session

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.StageDropdownField(
    session: Session,
    colorScheme: ColorScheme,
    selectedStageName: MutableState<String?>,
    sessionInfo: MutableState<Session?>,
    stageExpanded: MutableState<Boolean>,
    stages: List<String>,
    selectedCourseId: MutableState<String?>,
    selectedSectionIds: MutableState<List<String>>
) {
    // Precedence example: with no pick yet and sessionInfo null, a session whose stageName is set
    // shows that name, and if all three are null the field shows an empty string.
    val currentStageName = selectedStageName.value ?: sessionInfo.value?.stageName ?: session.stageName ?: ""

    // Read-only with a no-op onValueChange, so the menu items are the only way to change the
    // stage; menuAnchor relies on the ExposedDropdownMenuBoxScope receiver to place the menu under
    // this field.
    OutlinedTextField(
        value = currentStageName,
        onValueChange = {},
        modifier = Modifier.fillMaxWidth().menuAnchor(),
        readOnly = true,
        label = { Text("اختر المرحلة") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(stageExpanded.value) },
        textStyle = androidx.compose.ui.text.TextStyle(textDirection = androidx.compose.ui.text.style.TextDirection.Rtl),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = colorScheme.onSurface,
            unfocusedTextColor = colorScheme.onSurface,
            focusedBorderColor = colorScheme.primary,
            unfocusedBorderColor = colorScheme.outline
        )
    )
    ExposedDropdownMenu(
        expanded = stageExpanded.value,
        onDismissRequest = { stageExpanded.value = false }
    ) {
        // An empty list yields a single placeholder item that only closes the menu, so an open
        // menu is never blank.
        if (stages.isEmpty()) {
            DropdownMenuItem(
                text = { Text("لا توجد مراحل", color = colorScheme.onSurface) },
                onClick = { stageExpanded.value = false },
                colors = MenuDefaults.itemColors(textColor = colorScheme.onSurface)
            )
        }
        // Each list entry gets its own item, so duplicate names appear twice and both set the same
        // value.
        stages.forEach { stage ->
            DropdownMenuItem(
                text = { Text(stage, color = colorScheme.onSurface) },
                onClick = {
                    selectedStageName.value = stage
                    // Reset dependent selections when stage changes
                    selectedCourseId.value = null
                    selectedSectionIds.value = emptyList()
                    stageExpanded.value = false
                },
                colors = MenuDefaults.itemColors(textColor = colorScheme.onSurface)
            )
        }
    }
}

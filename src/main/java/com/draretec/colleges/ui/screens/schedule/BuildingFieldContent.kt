/*
 * Draws one row for choosing a building: a dropdown of the names in availableBuildingsDelegate and
 * an add button beside it. The caller owns all three states; the dropdown only reads them, while
 * selections and clicks go to BuildingSelectedCallback and BuildingAddCallback, which hold the
 * same state objects. As a ColumnScope extension it can only be called inside a Column.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.BuildingFieldContent(
    selectedBuildingDelegate: MutableState<String?>,
    availableBuildingsDelegate: MutableState<List<String>>,
    showCreateBuildingDialogDelegate: MutableState<Boolean>
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null selection is shown as an empty string, and weight(1f) gives the dropdown whatever
        // width the button leaves.
        DropdownMenuField(
            value = selectedBuildingDelegate.value ?: "",
            placeholder = "بدون مبنى",
            options = availableBuildingsDelegate.value,
            onSelected = remember { BuildingSelectedCallback(availableBuildingsDelegate, selectedBuildingDelegate) },
            modifier = Modifier.weight(1f)
        )
        // remember has no keys, so each callback keeps the state objects from the first
        // composition; callers must keep passing the same instances.
        IconButton(onClick = remember { BuildingAddCallback(showCreateBuildingDialogDelegate) }) {
            Icon(Icons.Default.Add, contentDescription = "إضافة مبنى جديد")
        }
    }
}

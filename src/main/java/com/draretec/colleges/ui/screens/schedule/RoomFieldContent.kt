/*
 * Draws the room picker row: a dropdown of room display names and an add button for creating a
 * room. The dropdown shows the stored room name, and RoomSelectedCallback turns a picked index
 * back into a RoomOption. RoomAddCallback opens the create-room dialog only once a building is
 * chosen, and otherwise writes an error message into errorMessageDelegate.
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
import com.draretec.colleges.data.models.RoomOption

@Composable
internal fun ColumnScope.RoomFieldContent(
    selectedRoomNameDelegate: MutableState<String?>,
    availableRoomsDelegate: MutableState<List<RoomOption>>,
    selectedBuildingDelegate: MutableState<String?>,
    showCreateRoomDialogDelegate: MutableState<Boolean>,
    errorMessageDelegate: MutableState<String>
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Options keep the order of availableRoomsDelegate, so the reported index points at the
        // same RoomOption; picking the second entry stores rooms[1].name, not its display name.
        DropdownMenuField(
            value = selectedRoomNameDelegate.value ?: "",
            placeholder = "بدون قاعة",
            options = availableRoomsDelegate.value.map { it.displayName },
            onSelected = remember { RoomSelectedCallback(availableRoomsDelegate, selectedRoomNameDelegate) },
            modifier = Modifier.weight(1f)
        )
        IconButton(onClick = remember { RoomAddCallback(selectedBuildingDelegate, showCreateRoomDialogDelegate, errorMessageDelegate) }) {
            Icon(Icons.Default.Add, contentDescription = "إضافة قاعة جديدة")
        }
    }
}

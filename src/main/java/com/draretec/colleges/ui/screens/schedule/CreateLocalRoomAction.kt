/*
 * Checks the new-room form held in shared Compose state, asks the view model to create the room,
 * and on success selects it, reloads the building's rooms and resets the form and dialog.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.RoomOption
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

internal class CreateLocalRoomAction(
    private val viewModel: ScheduleViewModel,
    private val newRoomName: MutableState<String>,
    private val selectedBuilding: MutableState<String?>,
    private val newRoomCapacity: MutableState<Int>,
    private val newRoomType: MutableState<String>,
    private val newRoomFloor: MutableState<String>,
    private val selectedRoomName: MutableState<String>,
    private val availableRooms: MutableState<List<RoomOption>>,
    private val showCreateRoomDialog: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        val roomName = newRoomName.value.trim()
        // A blank or whitespace-only name, or a null or empty building, stops here with an error
        // message before the view model is called.
        if (roomName.isEmpty() || selectedBuilding.value.isNullOrEmpty()) {
            errorMessage.value = "يرجى إدخال اسم القاعة واختيار المبنى"
            return
        }
        // A blank floor is passed as null, and a null result from the view model counts as
        // failure.
        viewModel.createLocalRoom(
            roomName,
            selectedBuilding.value!!,
            newRoomCapacity.value,
            newRoomType.value,
            newRoomFloor.value.ifEmpty { null }
        )?.let {
            selectedRoomName.value = roomName
            // The reloaded rooms arrive through the callback and replace the shared room list.
            viewModel.loadRoomsForBuilding(selectedBuilding.value!!) { rooms -> availableRooms.value = rooms }
            newRoomName.value = ""
            newRoomFloor.value = ""
            newRoomCapacity.value = 30
            newRoomType.value = "theoretical"
            showCreateRoomDialog.value = false
        } ?: run {
            errorMessage.value = "فشل في إنشاء القاعة"
        }
    }
}

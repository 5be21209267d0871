/*
 * Handles confirming the create-building dialog. The typed name is trimmed and checked, then the
 * view model is asked to create a local building. On success the name is selected, merged into the
 * available list, and the name and dialog states are reset. Each failure only sets an error
 * message and leaves the dialog as it is.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

internal class CreateBuildingAction(
        private val viewModel: ScheduleViewModel,
        private val newBuildingNameDelegate: MutableState<String>,
        private val selectedBuildingDelegate: MutableState<String?>,
        private val availableBuildingsDelegate: MutableState<List<String>>,
        private val showCreateBuildingDialogDelegate: MutableState<Boolean>,
        private val errorMessageDelegate: MutableState<String?>
        ) : Function0<Unit> {
        override fun invoke() {
            val buildingName = getNewBuildingName(newBuildingNameDelegate).trim()
            // Whitespace-only input such as "  " trims to empty and is rejected without calling
            // the view model.
            if (buildingName.isNotEmpty()) {
                val buildingId = viewModel.createLocalBuilding(buildingName)
                // A null id is the only failure signal checked here.
                if (buildingId != null) {
                    setSelectedBuilding(selectedBuildingDelegate, buildingName)
                    // distinct() drops the name if it was already listed, and sorted() keeps the
                    // order alphabetical; for example, [B, C] plus A gives [A, B, C].
                    val updated = (getAvailableBuildings(availableBuildingsDelegate)+buildingName).distinct().sorted()
                    setAvailableBuildings(availableBuildingsDelegate, updated)
                    setNewBuildingName(newBuildingNameDelegate, "")
                    setShowCreateBuildingDialog(showCreateBuildingDialogDelegate, false)
                } else {
                    setErrorMessage(errorMessageDelegate, "فشل في إنشاء المبنى")
                }
            } else {
                setErrorMessage(errorMessageDelegate, "يرجى إدخال اسم المبنى")
            }
        }
}

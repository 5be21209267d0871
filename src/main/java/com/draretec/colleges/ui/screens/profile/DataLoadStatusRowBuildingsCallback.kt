/*
 * Callback run with the fetched buildings list: it records the BUILDINGS load status in
 * DataLoadStatusManager, counting an empty list as not loaded and passing no error, then clears
 * the shared loading flag.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.manager.DataLoadStatusManager
import com.draretec.colleges.data.manager.DataType

internal class DataLoadStatusRowBuildingsCallback(
    private val dataLoadStatusManager: DataLoadStatusManager,
    private val isLoading: MutableState<Boolean>,
) : Function1<List<String>, Unit> {
    override fun invoke(buildings: List<String>) {
        dataLoadStatusManager.updateLoadStatus(
            dataType = DataType.BUILDINGS,
            isLoaded = buildings.isNotEmpty(),
            errorMessage = null,
        )
        isLoading.value = false
    }
}

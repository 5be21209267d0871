/*
 * Four-list callback for fetched filter data that records the FILTERS load status in
 * DataLoadStatusManager and then clears the shared loading flag, so the caller's spinner stops.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.manager.DataLoadStatusManager
import com.draretec.colleges.data.manager.DataType
import com.draretec.colleges.data.models.FilterCourse
import com.draretec.colleges.data.models.FilterDepartment
import com.draretec.colleges.data.models.FilterSection
import com.draretec.colleges.data.models.FilterStage

internal class DataLoadStatusRowFiltersCallback(
    private val dataLoadStatusManager: DataLoadStatusManager,
    private val isLoading: MutableState<Boolean>,
) : Function4<List<FilterDepartment>, List<FilterStage>, List<FilterCourse>, List<FilterSection>, Unit> {
    override fun invoke(
        departments: List<FilterDepartment>,
        stages: List<FilterStage>,
        courses: List<FilterCourse>,
        sections: List<FilterSection>,
    ) {
        // Only departments decide the status: with no departments but non-empty stages, courses or
        // sections, FILTERS is still recorded as not loaded, and the other three lists are not
        // used here.
        dataLoadStatusManager.updateLoadStatus(
            dataType = DataType.FILTERS,
            isLoaded = departments.isNotEmpty(),
            errorMessage = null,
        )
        isLoading.value = false
    }
}

/*
 * Callable that requests statistics only when department, stage and section are all non-empty, and
 * otherwise does nothing.
 */
package com.draretec.colleges.ui.screens.sessions

/** Loads statistics for the selected department/stage/section/course. */
internal class LoadStatisticsAction(
    private val selectedDepartment: String,
    private val selectedStage: String,
    private val selectedSection: String,
    private val onLoadStatistics: (String, String, String, String?) -> Unit,
    private val selectedCourse: String
) : () -> Unit {
    override fun invoke() {
        if (selectedDepartment.isNotEmpty() &&
            selectedStage.isNotEmpty() &&
            selectedSection.isNotEmpty()
        ) {
            // An empty course becomes null so that no course filter is sent, for example "" gives
            // null and "c1" is passed through unchanged.
            onLoadStatistics(selectedDepartment,
                selectedStage,
                selectedSection,
                if (selectedCourse.isNotEmpty()) selectedCourse else null)
        }
    }
}

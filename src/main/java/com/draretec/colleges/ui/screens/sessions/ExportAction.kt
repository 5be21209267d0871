/*
 * Callable that starts an export only when department, stage and section are all non-empty, and
 * does nothing otherwise.
 */
package com.draretec.colleges.ui.screens.sessions

/**
 * Triggers the export flow with current selection state.
 */
internal class ExportAction(
    private val selectedDepartment: String,
    private val selectedStage: String,
    private val selectedSection: String,
    private val onExport: (String, String, String, String?, String, List<String>?) -> Unit,
    private val selectedCourse: String
) : () -> Unit {
    override fun invoke() {
        if (selectedDepartment.isNotEmpty() &&
            selectedStage.isNotEmpty() &&
            selectedSection.isNotEmpty()
        ) {
            // An empty course is sent as null, for example "" becomes null while "c1" is passed
            // unchanged; the last two arguments are always "general" and null.
            onExport(selectedDepartment,
                selectedStage,
                selectedSection,
                if (selectedCourse.isNotEmpty()) selectedCourse else null,
                "general",
                null)
        }
    }
}

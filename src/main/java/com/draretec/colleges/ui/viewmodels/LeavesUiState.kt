/*
 * Holds an immutable snapshot of the leave screen's lists, filters, loading state and messages,
 * and derives role flags from the free-text userRole by trimming and lowercasing it before
 * matching fixed spellings.
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.LeaveDepartment
import com.draretec.colleges.data.models.LeaveStudent
import com.draretec.colleges.data.models.PendingLeave
import com.draretec.colleges.data.models.StudentLeave

// ─── UI State ────────────────────────────────────────────────────────────────

data class LeavesUiState(
    val leaves: List<StudentLeave> = emptyList(),
    val pendingLeaves: List<PendingLeave> = emptyList(),
    val allStudents: List<LeaveStudent> = emptyList(),
    val departments: List<LeaveDepartment> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val userRole: String? = null,
    val autoApproveEnabled: Boolean = false,
    val searchQuery: String = "",
    val selectedDepartmentId: String? = null,
    val selectedStageId: String? = null,
    val selectedStatus: String? = null
) {
    val isHeadOfDepartment: Boolean
        get() {
            // Normalising lets " Head Of Department " match; a null role gives null here, so the
            // check is false.
            val r = userRole?.trim()?.lowercase()
            return r == "head of department" || r == "headofdepartment"
        }

    /**
     * Comparing with true turns a null role into false instead of null.
     */
    val isAdmin: Boolean
        get() = userRole?.trim()?.lowercase()?.let { it == "admin" || it == "administrator" } == true

    val isStudent: Boolean
        get() = userRole?.trim()?.lowercase() == "student"

    /**
     * Three role names all count as secretary, so any of them grants canAddLeave.
     */
    val isSecretary: Boolean
        get() = userRole?.trim()?.lowercase()?.let { it == "secretary" || it == "registry" || it == "staff" } == true

    /**
     * Students and null or unrecognised roles get false, since none of these flags matches them.
     */
    val canAddLeave: Boolean get() = isAdmin || isHeadOfDepartment || isSecretary
}

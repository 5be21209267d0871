/*
 * Draws the student leave at a list index and passes it the admin and head-of-department flags
 * from uiState. Its approve, reject and delete actions go to viewModel, and its edit action goes
 * to the shared selectedLeaveForEdit state.
 */
package com.draretec.colleges.ui.screens.leaves

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.draretec.colleges.data.models.StudentLeave
import com.draretec.colleges.ui.viewmodels.LeavesUiState
import com.draretec.colleges.ui.viewmodels.LeavesViewModel

class StudentLeaveContent(
    private val items: List<StudentLeave>,
    private val uiState: State<LeavesUiState>,
    private val viewModel: LeavesViewModel,
    private val selectedLeaveForEdit: MutableState<StudentLeave?>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val leave = items[index]
        // Approve passes only the id and status, while reject also forwards the value
        // LeaveListItem gives onReject. Because uiState.value is read during composition, a change
        // in either flag recomposes this item.
        LeaveListItem(
            leave = leave,
            isAdmin = uiState.value.isAdmin,
            isHeadOfDepartment = uiState.value.isHeadOfDepartment,
            onApprove = { viewModel.updateLeaveStatus(leave.id, "approved") },
            onReject = { viewModel.updateLeaveStatus(leave.id, "rejected", it) },
            onDelete = { viewModel.deleteLeave(leave.id) },
            onEdit = remember(leave) { { selectedLeaveForEdit.value = leave } }
        )
    }
}

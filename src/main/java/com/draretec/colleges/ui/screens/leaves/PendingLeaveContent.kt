/*
 * Draws the pending leave at a list index, connecting its edit action to the shared
 * selectedPendingLeaveForEdit state and its withdraw requests to viewModel.
 */
package com.draretec.colleges.ui.screens.leaves

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.draretec.colleges.data.models.PendingLeave
import com.draretec.colleges.ui.viewmodels.LeavesViewModel

class PendingLeaveContent(
    private val items: List<PendingLeave>,
    private val viewModel: LeavesViewModel,
    private val selectedPendingLeaveForEdit: MutableState<PendingLeave?>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val leave = items[index]
        // remember(leave) keeps the same edit lambda across recompositions until the leave at this
        // index changes.
        PendingLeaveItem(
            leave = leave,
            onWithdrawRequest = LeaveReasonHandler(viewModel),
            onEditClick = remember(leave) { { selectedPendingLeaveForEdit.value = leave } }
        )
    }
}

/*
 * Binds a delete callback to one pending leave, giving a no-argument action that deletes it by id.
 */
package com.draretec.colleges.ui.screens.leaves

import com.draretec.colleges.data.models.PendingLeave

private class PendingLeaveDeleteAction(
    private val onDelete: (String) -> Unit,
    private val pending: PendingLeave,
) : () -> Unit {
    override fun invoke() {
        onDelete(pending.id)
    }
}

package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState

/**
 * إغلاق حوار التعديل (دالة من فئة منفصلة)
 */
internal class CloseEditDialog(
    private val showEditDialog: MutableState<Boolean>
) : () -> Unit
{
    override fun invoke()
    {
        // Closes the dialog without reloading. ReloadSessionAttendance also reloads before
        // closing.
        setShowEditDialog(showEditDialog, false)
    }
}

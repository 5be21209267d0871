package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState

/**
 * إغلاق حوار إضافة طالب (دالة من فئة منفصلة)
 */
internal class CloseAddStudentDialog(
    private val showAddStudentDialog: MutableState<Boolean>
) : () -> Unit
{
    override fun invoke()
    {
        // Only dismisses the dialog; no attendance is recorded on this path.
        setShowAddStudentDialog(showAddStudentDialog, false)
    }
}

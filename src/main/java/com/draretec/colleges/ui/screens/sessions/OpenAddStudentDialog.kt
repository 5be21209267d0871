package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState

/**
 * فتح حوار إضافة طالب (دالة من فئة منفصلة)
 */
internal class OpenAddStudentDialog(
    private val showAddStudentDialog: MutableState<Boolean>
) : () -> Unit
{
    override fun invoke()
    {
        // Used as a click handler; it only ever sets the flag to true.
        setShowAddStudentDialog(showAddStudentDialog, true)
    }
}

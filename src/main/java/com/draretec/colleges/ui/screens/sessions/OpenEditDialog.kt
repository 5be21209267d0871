package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState

/**
 * فتح حوار التعديل (دالة من فئة منفصلة)
 */
internal class OpenEditDialog(
    private val showEditDialog: MutableState<Boolean>
) : () -> Unit
{
    override fun invoke()
    {
        // Used as a click handler; it only ever sets the flag to true.
        setShowEditDialog(showEditDialog, true)
    }
}

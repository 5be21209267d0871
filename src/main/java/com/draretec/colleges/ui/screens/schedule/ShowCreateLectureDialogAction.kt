/*
 * Only opens the create-lecture dialog by setting its shared flag, and never resets it.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class ShowCreateLectureDialogAction(
    private val showCreateLectureDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCreateLectureDialog.value = true
    }

}

/*
 * Used as a plain function value, it hides the loaded-students dialog by clearing its visibility
 * flag.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class CloseLoadedStudentsAction(
    private val showLoadedStudentsDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLoadedStudentsDialog.value = false
    }
}

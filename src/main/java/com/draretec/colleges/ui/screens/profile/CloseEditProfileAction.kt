/*
 * Hides the edit-profile dialog by writing false into the shared visibility state on invoke.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class CloseEditProfileAction(
    private val showEditProfileDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showEditProfileDialog.value = false
    }
}

/*
 * Closes the history password dialog and clears the typed password, so a reopened dialog starts
 * with an empty field.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableState

internal class HistoryPasswordDismissAction(
    private val showHistoryPasswordDialog: MutableState<Boolean>,
    private val timePasswordInput: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        showHistoryPasswordDialog.value = false
        timePasswordInput.value = ""
    }
}

/*
 * Closes the unlock dialog by clearing its flag, leaving the typed code and chosen exam untouched.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.runtime.MutableState

internal class DismissUnlockDialogAction(private val showUnlockDialog: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        this.showUnlockDialog.value = false
    }
}

/*
 * Callback that closes the confirm dialog by passing false to setShowConfirmDialog with its held
 * state.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class HideConfirm(
        private val showConfirmDialogDelegate: MutableState<Boolean>
) : Function0<Unit> {
        override fun invoke() {
            setShowConfirmDialog(showConfirmDialogDelegate, false)
        }
}

/*
 * Stores each edit of the unlock code field in shared state, without trimming.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.runtime.MutableState

internal class UnlockCodeChangeAction(private val unlockCodeInput: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        this.unlockCodeInput.value = it
    }
}

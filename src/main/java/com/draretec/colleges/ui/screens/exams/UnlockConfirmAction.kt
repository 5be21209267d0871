/*
 * Sends the typed unlock code for the chosen exam to the view model, then closes the dialog.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.ui.viewmodels.ExamsViewModel

internal class UnlockConfirmAction(
    private val examToUnlock: MutableState<Exam?>,
    private val viewModel: ExamsViewModel,
    private val unlockCodeInput: MutableState<String>,
    private val showUnlockDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        val examToUnlock = this.examToUnlock.value
        if (examToUnlock != null) {
            this.viewModel.unlockExam(
                examToUnlock,
                this.unlockCodeInput.value.trim()
            )
        }
        // This runs even when no exam is chosen, and the typed code is not cleared.
        this.showUnlockDialog.value = false
    }
}

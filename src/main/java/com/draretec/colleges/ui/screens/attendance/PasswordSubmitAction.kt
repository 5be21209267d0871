/*
 * Checks the typed history password by comparing its sha256 result against a fixed 64-character
 * hex digest. On a match it unblurs the history times, resets the attempt counter and closes the
 * dialog. On a miss it counts one more attempt and shows a toast.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.draretec.colleges.ui.viewmodels.StudentScannerViewModel

internal class PasswordSubmitAction(
    private val viewModel: StudentScannerViewModel,
    private val timePasswordInput: MutableState<String>,
    private val isHistoryTimeBlurred: MutableState<Boolean>,
    private val timePasswordAttempts: MutableIntState,
    private val showHistoryPasswordDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val correctHash = "e4847a1e0ac9043b7f00ad4f618d11bae06db1876ccbbe86e0c63f6c1e639d55"
        if (sha256(timePasswordInput.value) == correctHash) {
            isHistoryTimeBlurred.value = false
            timePasswordAttempts.intValue = 0
            showHistoryPasswordDialog.value = false
        } else {
            timePasswordAttempts.intValue++
            viewModel.showToast("كلمة مرور غير صحيحة")
        }
        // This runs on both branches, so the field is always empty after a submit.
        timePasswordInput.value = ""
    }
}

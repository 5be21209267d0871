/*
 * Counts repeated taps on one exam. At the fifth consecutive tap, it either rejects the unlock
 * with a long toast when isExamOver reports the exam over, or fills the shared dialog state and
 * shows the unlock dialog. The tap counter and the last tapped id are shared state, so a tap on a
 * different exam restarts the count at 1.
 */
package com.draretec.colleges.ui.screens.exams

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.ui.viewmodels.ExamsUiState

internal class ExamUnlockTapAction(
    private val exam: Exam,
    private val context: Context,
    private val lastTappedExamId: MutableState<String?>,
    private val unlockTapCount: MutableIntState,
    private val uiState: State<ExamsUiState>,
    private val examToUnlock: MutableState<Exam?>,
    private val unlockCodeInput: MutableState<String?>,
    private val showUnlockDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        if (lastTappedExamId.value == exam.id) {
            unlockTapCount.intValue = unlockTapCount.intValue + 1
        } else {
            unlockTapCount.intValue = 1
            lastTappedExamId.value = exam.id
        }

        // Five taps on the same exam open the unlock dialog, unless the exam is already over.
        if (unlockTapCount.intValue >= 5) {
            if (isExamOver(exam, uiState.value.currentTime)) {
                Toast.makeText(context, "عذراً، انتهى وقت الامتحان..", Toast.LENGTH_LONG).show()
                // Resets the count so the next attempt needs five fresh taps.
                unlockTapCount.intValue = 0
                return
            }

            examToUnlock.value = exam
            // Resets any earlier input before the dialog opens.
            unlockCodeInput.value = ""
            showUnlockDialog.value = true
            unlockTapCount.intValue = 0
        }
    }
}

/*
 * Routes key presses from a keyboard-style scanner to the view model and reports which events the
 * key handler should consume.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.utf16CodePoint
import com.draretec.colleges.ui.viewmodels.ExamAttendanceViewModel

internal class HidKeyFilter(
    private val viewModel: ExamAttendanceViewModel,
) : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type == KeyEventType.KeyDown) {
            val isEnter = keyEvent.key == Key.Enter
            val char = keyEvent.utf16CodePoint.toChar()
            // Every key-down reaches the view model with its character and Enter flag, even
            // symbols that are then left unconsumed.
            viewModel.onHIDKeyEvent(char, isEnter)
            // Consume Enter and alphanumeric input coming from the scanner
            return isEnter || char.isDigit() || char.isLetter()
        }
        // Key-up events are neither forwarded nor consumed.
        return false
    }
}

/*
 * Turns hardware key-down events from a keyboard-style scanner into calls on the attendance view
 * model and reports whether each event was consumed.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.utf16CodePoint
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel

internal class AttendanceKeyHandler(
    private val viewModel: AttendanceViewModel
) {
    // Forwards HID scanner key presses; consumes Enter, digits and letters.
    fun onKeyEvent(event: KeyEvent): Boolean {
        // Key-up and other event types are neither forwarded nor consumed, so each press reaches
        // the view model once.
        if (event.type != KeyEventType.KeyDown) return false
        val isEnter = event.key == Key.Enter
        val char = event.utf16CodePoint.toChar()
        viewModel.onHIDKeyEvent(char, isEnter)
        return isEnter || Character.isDigit(char) || Character.isLetter(char)
    }
}

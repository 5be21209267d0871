/*
 * Forwards key presses from a scanner-like keyboard device to the attendance view model and
 * decides whether each event is consumed. Key-up events are neither forwarded nor consumed.
 * Forwarding is skipped when the view model is null.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.utf16CodePoint
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel

internal class HidKeyEventFilter(
	private val viewModel: AttendanceViewModel?
) : (KeyEvent) -> Boolean {
	override fun invoke(keyEvent: KeyEvent): Boolean {
		var consumed = false
		// Every key-down is forwarded, including punctuation, which is still passed on unconsumed.
		if (keyEvent.type == KeyEventType.KeyDown) {
			val isEnter = keyEvent.key == Key.Enter
			val char = keyEvent.utf16CodePoint.toChar()
			viewModel?.onHIDKeyEvent(char, isEnter)
			// Only scanner input (Enter, digits, letters) is consumed
			consumed = isEnter || char.isDigit() || char.isLetter()
		}

		return consumed
	}
}

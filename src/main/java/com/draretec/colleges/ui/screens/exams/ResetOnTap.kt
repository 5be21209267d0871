/*
 * Listens for taps and, on a double tap, puts scale back to 1 and offset to zero, undoing any zoom
 * and pan held in the shared states.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.resetOnTap(
    scale: MutableState<Float>,
    offset: MutableState<Offset>
) {
    detectTapGestures(onDoubleTap = {
        // Reset zoom and pan
        scale.value = 1f
        offset.value = Offset.Zero
    })
}

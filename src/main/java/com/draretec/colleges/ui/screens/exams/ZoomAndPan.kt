/*
 * Runs the zoom-and-pan handler once for each gesture in turn, so every new touch sequence starts
 * with fresh slop tracking and ends when all pointers lift.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.zoomAndPan(scale: MutableState<Float>, offset: MutableState<Offset>) {
    awaitEachGesture {
        // Custom zoom and pan implementation using awaitPointerEvent
        detectZoomAndPan(scale, offset)
    }
}

/*
 * Ignores the Offset it receives: any zoom above 1 resets to 1, otherwise it becomes 2. A zoom of
 * 1.5 gives 1, and 0.75 gives 2.
 */
package com.draretec.colleges.ui.screens.library

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// Switches between normal size and double zoom
internal class ZoomToggle(zoomLevel: MutableState<Float>) : Function1<Offset, Unit> {
    private val zoomLevel = zoomLevel
    override fun invoke(it: Offset): Unit {
        zoomLevel.value = if (zoomLevel.value > 1f) 1f else 2f
    }
}

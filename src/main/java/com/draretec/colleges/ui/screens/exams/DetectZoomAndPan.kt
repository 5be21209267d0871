/*
 * Handles one gesture's pointer events, turning pinch and drag into the shared scale and offset
 * states. Movement builds up until it passes the touch slop or a 10% zoom change. After that, each
 * event's zoom and pan is applied directly and the event is consumed. The loop ends when no
 * pointer stays pressed.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.detectZoomAndPan(
    scale: MutableState<Float>,
    offset: MutableState<Offset>
) {
    var zoom = 1f
    var pan = Offset.Zero
    var pastTouchSlop = false
    // Use viewConfiguration for proper touch slop comparison
    val touchSlop = viewConfiguration.touchSlop
    var event = awaitPointerEvent()
    while (true) {
        val canceled = event.changes.any { it.isConsumed }
        // Skip processing of events already consumed elsewhere
        if (!canceled) {
            val zoomChange = event.calculateZoom()
            val panChange = event.calculatePan()

            // Only consider previous movement/zoom if we haven't already started
            if (!pastTouchSlop) {
                zoom *= zoomChange
                pan += panChange
                event.calculateCentroid(useCurrent = false)
                // Check if the zoom or pan exceeds touch slop
                if (pan.getDistance() > touchSlop || abs(1f - zoom) > 0.1f) {
                    // From here on each event's own change is applied, starting with the event
                    // that crossed the threshold.
                    pastTouchSlop = true
                }
            }

            if (pastTouchSlop) {
                val centroid = event.calculateCentroid(useCurrent = false)
                if (zoomChange != 1f || panChange != Offset.Zero) { // Avoid calculation if no change
                    val oldScale = scale.value
                    // Scale stays between 1 and 5, so a pinch past either bound stops there.
                    scale.value = (scale.value * zoomChange).coerceIn(1f, 5f)
                    if (scale.value > 1f) {
                        val scaleFactor = scale.value / oldScale
                        val effectiveCentroid = centroid - offset.value
                        // Keeps the point under the fingers fixed while adding the pan: with
                        // centroid (100,100), offset zero and scale going from 1 to 2, the new
                        // offset is (-100,-100).
                        val newOffset = (centroid + panChange) - (effectiveCentroid * scaleFactor)

                        // Constrain offset
                        val maxX = size.width * (1 - scale.value)
                        // These bounds are zero or negative; for example, width 400 at scale 2
                        // gives -400, so the x offset stays between -400 and 0.
                        val maxY = size.height * (1 - scale.value)
                        offset.value = Offset(
                            newOffset.x.coerceIn(maxX, 0f),
                            newOffset.y.coerceIn(maxY, 0f)
                        )
                        event.changes.forEach { it.consume() }
                    } else {
                        // At scale 1 there is nothing to pan, so the offset resets to zero.
                        offset.value = Offset.Zero
                    }
                }
            }
        }

        // If no pointers are down, break
        if (event.changes.none { it.pressed }) {
            break
        }
        event = awaitPointerEvent()
    }
}

/*
 * Applies a Z rotation to a graphics layer from a float state, read each time the block runs.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class RotationLayerBlock(
	private val rotationAngle: State<Float>
) : (GraphicsLayerScope) -> Unit {
	override fun invoke(graphicsLayer: GraphicsLayerScope) {
		graphicsLayer.rotationZ = rotationAngle.value
	}
}

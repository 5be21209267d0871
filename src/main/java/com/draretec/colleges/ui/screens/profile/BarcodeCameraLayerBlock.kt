/*
 * Sets a graphics layer's Y rotation from state and a camera distance of 12 times screen density,
 * so the turn's perspective looks alike on any density.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.Density

internal class BarcodeCameraLayerBlock(
    private val density: Density,
    private val rotation: State<Float>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.rotationY = rotation.value
        graphicsLayer.cameraDistance = 12f * density.density
    }
}

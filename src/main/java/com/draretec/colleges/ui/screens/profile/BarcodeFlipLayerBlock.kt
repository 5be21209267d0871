/*
 * Turns a graphics layer half a turn about its vertical axis, so its content draws mirrored.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.ui.graphics.GraphicsLayerScope

internal object BarcodeFlipLayerBlock : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.rotationY = 180f
    }
}

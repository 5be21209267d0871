package com.draretec.colleges.ui.screens.profile

import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * Turns a graphics layer a quarter turn by setting its Z rotation to 90 degrees.
 */
internal object RotateBarcodeLayer : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        layer.rotationZ = 90f
    }
}

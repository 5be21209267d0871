package com.draretec.colleges.ui.screens.splash

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * AnimatedVisibility content lambda
 */
internal val lambda1: @Composable (AnimatedVisibilityScope.() -> Unit) = {
    CircularProgressIndicator(
        modifier = Modifier.size(48.dp).scale(1.5f),
        color = Color(0xFF2196F3),
        strokeWidth = 4.dp,
    )
}

/*
 * Holds composable lambdas as top-level values, so callers reuse one instance instead of building
 * a new lambda: an empty row slot and a filled close icon with fixed tint and description.
 */
package com.draretec.colleges.ui.screens.export_sessions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Accepts the RowScope but emits nothing, so any row slot given this lambda renders empty.
 */
internal val lambda1: @Composable (RowScope) -> Unit = { }

// Green close icon
internal val lambda2: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "\u0625\u063a\u0644\u0627\u0642",
        tint = Color(0xFF4CAF50)
    )
}

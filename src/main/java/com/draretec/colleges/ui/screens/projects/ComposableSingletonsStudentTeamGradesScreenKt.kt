package com.draretec.colleges.ui.screens.projects

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button content: "إعادة المحاولة"
 */
internal val lambda1: @Composable (RowScope.() -> Unit) = { Text(text = "إعادة المحاولة") }

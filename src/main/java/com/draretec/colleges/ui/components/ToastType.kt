/*
 * Maps each toast severity to an accent color, a lighter background color and a Material icon, so
 * callers can style a toast from its type alone.
 */
package com.draretec.colleges.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

enum class ToastType {
    SUCCESS,
    ERROR,
    WARNING,
    INFO;
    
    fun getColor(): Color {
        // This when has no else branch and covers all four constants, so adding a constant breaks
        // compilation until every mapping here handles it.
        return when (this) {
            SUCCESS -> Color(0xFF4CAF50)
            ERROR -> Color(0xFFD32F2F)
            WARNING -> Color(0xFFFF9800)
            INFO -> Color(0xFF2196F3)
        }
    }
    
    fun getBackgroundColor(): Color {
        // Each value pairs with the getColor value for the same constant and is a fully opaque
        // ARGB long.
        return when (this) {
            SUCCESS -> Color(0xFFE8F5E8)
            ERROR -> Color(0xFFFFEBEE)
            WARNING -> Color(0xFFFFF3E0)
            INFO -> Color(0xFFE3F2FD)
        }
    }
    
    fun getIcon(): ImageVector {
        // Icons come from the Material filled set through Icons.Default.
        return when (this) {
            SUCCESS -> Icons.Default.CheckCircle
            ERROR -> Icons.Default.Error
            WARNING -> Icons.Default.Warning
            INFO -> Icons.Default.Info
        }
    }
}

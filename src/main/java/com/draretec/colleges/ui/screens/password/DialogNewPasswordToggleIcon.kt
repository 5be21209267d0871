/*
 * Draws the eye icon for the new-password field from the visibility state that the matching click
 * handler flips. Reading the state inside the composable makes the icon update after each toggle.
 */
package com.draretec.colleges.ui.screens.password

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DialogNewPasswordToggleIcon(
    private val newPasswordVisible: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // True shows the open eye with a hide-password label, and false shows the crossed-out eye
        // with a show-password label.
        Icon(
            imageVector = if (newPasswordVisible.value) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
            contentDescription = if (newPasswordVisible.value) "إخفاء كلمة المرور" else "إظهار كلمة المرور"
        )
    }
}

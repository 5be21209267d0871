/*
 * Builds the inner content of a change-password button from a loading flag. It returns a RowScope
 * lambda that shows a small white spinner while loading, and a semibold 18sp text label otherwise.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal fun changePasswordButtonContent(
    isLoading: Boolean
):  @Composable (RowScope.() -> Unit) = {
    if (isLoading) {
        // Kept to 24dp with a thin 2dp stroke so the spinner fits inside the button row.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        Text(
            "تغيير كلمة المرور",
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/*
 * Wraps a back-arrow icon button as a callable composable. The callback given at construction is
 * passed unchanged as the button's click handler, so invoking the object inside composition draws
 * that button.
 */
package com.draretec.colleges.ui.screens.students

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class NavigateBackIcon(
    private val onNavigateBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onNavigateBack,
            content = {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = null,
                )
            },
        )
    }
}

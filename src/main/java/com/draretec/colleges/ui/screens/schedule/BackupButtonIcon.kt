/*
 * Draws the backup button's icon from the shared loading state. It shows a small spinner while a
 * backup runs and the upload cloud otherwise, both tinted with the scheme's primary color.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class BackupButtonIcon(
    private val colorScheme: ColorScheme,
    private val isBackupLoading: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The state is read inside this composable, so the icon recomposes as soon as BackupAction
        // sets the flag or the callback clears it.
        if (isBackupLoading.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = colorScheme.primary,
                strokeWidth = 2.dp
            )
        } else {
            Icon(
                imageVector = Icons.Default.CloudUpload,
                contentDescription = "نسخ احتياطي الآن",
                tint = colorScheme.primary
            )
        }
    }

}

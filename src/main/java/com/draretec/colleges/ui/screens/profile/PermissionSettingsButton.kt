/*
 * Draws the settings button of the permission-denied dialog. A click runs
 * PermissionSettingsAction, which hides the dialog and opens the app's system settings page.
 */
package com.draretec.colleges.ui.screens.profile

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.draretec.colleges.R

internal class PermissionSettingsButton(
    private val context: Context,
    private val showPermissionDeniedDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The action object here is built anew on each recomposition, unlike the remembered one in
        // DismissPermissionDialogButton.
        TextButton(
            onClick = PermissionSettingsAction(context, showPermissionDeniedDialog),
            content = { Text(text = stringResource(R.string.settings)) }
        )
    }
}

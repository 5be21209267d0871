/*
 * Draws the cancel button of the permission-denied dialog. A click runs
 * DismissPermissionDialogAction, which clears the shared visibility flag so the dialog is gone on
 * the next recomposition.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

internal class DismissPermissionDialogButton(
    private val showPermissionDeniedDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // remember keeps one action object across recompositions, so TextButton gets the same
        // onClick instance each time.
        val onClick = remember { DismissPermissionDialogAction(showPermissionDeniedDialog) }
        TextButton(
            onClick = onClick,
            content = { Text(text = stringResource(android.R.string.cancel)) }
        )
    }
}

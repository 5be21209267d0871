/*
 * Shows an update prompt in a dialog whose content is forced into right-to-left layout, passing
 * the version info and both callbacks on to UpdateDialogContent.
 */
package com.draretec.colleges.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.Dialog
import com.draretec.colleges.data.api.LatestVersionInfo

/**
 * The dialog stays up as long as the caller keeps composing it, and onUpdateLater doubles as the
 * dismiss handler when isRequired is false.
 */
@Composable
fun UpdateDialog(
    versionInfo: LatestVersionInfo,
    isRequired: Boolean = false,
    onUpdateNow: () -> Unit,
    onUpdateLater: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A required update cannot be dismissed
    Dialog(
        onDismissRequest = { if (!isRequired) onUpdateLater() }
    ) {
        // Everything inside is laid out right-to-left, whatever the device locale.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // The modifier is applied to the content, not to the Dialog window.
            UpdateDialogContent(
                versionInfo = versionInfo,
                isRequired = isRequired,
                onUpdateNow = onUpdateNow,
                onUpdateLater = onUpdateLater,
                modifier = modifier
            )
        }
    }
}

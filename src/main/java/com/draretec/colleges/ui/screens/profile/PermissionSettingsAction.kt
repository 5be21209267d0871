/*
 * Sends the user from the permission-denied dialog to the system details screen for this app's own
 * package. It hides the dialog first, then starts the settings activity.
 */
package com.draretec.colleges.ui.screens.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.runtime.MutableState

internal class PermissionSettingsAction(
    private val context: Context,
    private val showPermissionDeniedDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPermissionDeniedDialog.value = false
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context.packageName, null)
        }
        // NEW_TASK is needed because the Context may not be an Activity, and starting an activity
        // from a non-activity context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

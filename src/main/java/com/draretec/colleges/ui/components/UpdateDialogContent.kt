/*
 * Lays out an update prompt card. Its title and buttons depend on isRequired, and the version name
 * and optional notes come from LatestVersionInfo. Both button actions are handed straight back to
 * the caller, which decides what updating now or later actually does.
 */
package com.draretec.colleges.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.draretec.colleges.data.api.LatestVersionInfo

/** The update dialog's card: version, notes, and the buttons (no "later" for a required update). */
@Composable
fun UpdateDialogContent(
    versionInfo: LatestVersionInfo,
    isRequired: Boolean,
    onUpdateNow: () -> Unit,
    onUpdateLater: () -> Unit,
    modifier: Modifier = Modifier
) {
    Card(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(if (isRequired) "تحديث إجباري" else "يتوفر تحديث جديد", style = MaterialTheme.typography.titleLarge)
            Text("الإصدار ${versionInfo.version_name}")
            // Null, empty or whitespace-only notes are skipped, so no blank line is left between
            // the version and the buttons.
            versionInfo.release_notes?.takeIf { it.isNotBlank() }?.let { Text(it) }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // When isRequired is true only the update button is drawn, so the card offers no
                // way to postpone.
                if (!isRequired) {
                    TextButton(onClick = onUpdateLater) { UpdateDialogLaterLabel() }
                }
                Button(onClick = onUpdateNow) { UpdateDialogVisitSiteLabel() }
            }
        }
    }
}

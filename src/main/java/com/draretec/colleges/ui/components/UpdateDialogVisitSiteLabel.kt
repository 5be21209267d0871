/*
 * Shows a fixed Arabic Text; the RowScope receiver restricts callers to Row or button content.
 */
package com.draretec.colleges.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.UpdateDialogVisitSiteLabel() {
    Text("زيارة الموقع")
}

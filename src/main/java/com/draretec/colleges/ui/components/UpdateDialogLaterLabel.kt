/*
 * Shows a fixed Arabic Text; the RowScope receiver limits calls to row content.
 */
package com.draretec.colleges.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.UpdateDialogLaterLabel() {
    Text("لاحقاً")
}

/*
 * Shows the selected filter value as padded, medium-weight body text in the scheme's primary
 * color. It is packaged as an object taking a ColumnScope, so it can fill a column content slot.
 */
package com.draretec.colleges.ui.screens.export_sessions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class FilterCardSelectedText(
    private val colorScheme: ColorScheme,
    private val selectedItem: String,
) :
    @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The string is shown as given, so an empty selectedItem still takes up its 12dp padding
        // on every side.
        Text(
            text = selectedItem,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(12.dp),
            style = MaterialTheme.typography.bodyLarge,
            color = colorScheme.primary
        )
    }
}

/*
 * Draws one full-width error row inside a column: a warning icon in the scheme's error color, the
 * error text, and a trailing icon button. The button's click handler comes from
 * DismissErrorAction, built from the same view model, and its content comes from ErrorIconContent,
 * built from the same color scheme.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draretec.colleges.ui.viewmodels.SessionsViewModel

internal class SessionsErrorCardContent(
    private val colorScheme: ColorScheme,
    private val error: String,
    private val viewModel: SessionsViewModel
) {
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription leaves the icon unannounced by accessibility services,
            // while the text carries the message.
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = colorScheme.error
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = error,
                modifier = Modifier.weight(1f),
                color = colorScheme.onErrorContainer,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )
            IconButton(onClick = DismissErrorAction(viewModel), content = ErrorIconContent(colorScheme))
        }
    }
}

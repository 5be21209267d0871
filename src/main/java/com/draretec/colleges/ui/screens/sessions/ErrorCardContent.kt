/*
 * Draws an error card's body as one row: a warning icon, the error message and a close button that
 * calls onClearError. All three are tinted with the scheme's onErrorContainer colour. The class is
 * a composable ColumnScope lambda, so it can serve as a Column or Card content block.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Hata kartının içeriği: uyarı simgesi, hata metni ve kapatma düğmesi. */
internal class ErrorCardContent(
    private val colorScheme: ColorScheme,
    private val error: String,
    private val onClearError: () -> Unit
) : @Composable
(ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon's contentDescription is null, so screen readers skip it and only the
            // message text carries the meaning.
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = colorScheme.onErrorContainer
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text all width left after the fixed icon, spacer and button, so
            // a long message wraps instead of pushing the close button out of the row. The text
            // direction is forced right-to-left.
            Text(
                text = error,
                modifier = Modifier.weight(1f),
                color = colorScheme.onErrorContainer,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                style = TextStyle(textDirection = TextDirection.Rtl)
            )
            // A click goes straight to onClearError. The card keeps no state of its own, so it
            // only disappears when the caller clears the error.
            IconButton(onClick = onClearError) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "إغلاق",
                    tint = colorScheme.onErrorContainer
                )
            }
        }
    }
}

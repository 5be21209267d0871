/*
 * Renders an upload message as plain text and, when the message contains the technical separator,
 * shows the rest in a labelled grey card through TechnicalDetailsContent. The state is read during
 * composition, so assigning a new message redraws both parts.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun TechnicalErrorContent(uploadMessage: MutableState<String>) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The message may carry a technical section after the separator
        val parts = uploadMessage.value.split("--- Technical Error ---")
        // split always returns at least one element, so the fallback is never reached; for "Upload
        // failed --- Technical Error --- timeout", mainMsg is "Upload failed" and techMsg is
        // "timeout".
        val mainMsg = parts.getOrNull(0)?.trim() ?: uploadMessage.value
        // Text after a second separator is dropped, because only the piece at index 1 is kept.
        val techMsg = parts.getOrNull(1)?.trim()

        Text(
            text = mainMsg,
            color = Color.Black,
            fontSize = 14.sp
        )
        // Any separator in the message shows the label and card, even when nothing follows it and
        // techMsg is empty.
        if (techMsg != null) {
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = "Technical Details (For Support):",
                color = Color.Gray,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(4.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFF5F5F5))
            ) {
                TechnicalDetailsContent(techMsg)
            }
        }
    }
}

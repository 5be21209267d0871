/*
 * Renders a card with the profile name and, when there is one, the barcode text. The caller owns
 * the expanded state: a tap is only reported through onToggleExpand, and the large barcode image
 * is drawn only while isExpanded is true.
 */
package com.draretec.colleges.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draretec.colleges.data.models.ProfileData
import com.draretec.colleges.utils.BarcodeGenerator

/** The user's ID card; a tap toggles the large barcode for scanning at the exam hall. */
@Composable
fun StudentIDCard(profile: ProfileData, isExpanded: Boolean, onToggleExpand: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).clickable(onClick = onToggleExpand)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(profile.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            // With a null barcode the card shows only the name. Tapping still calls onToggleExpand
            // but changes nothing visible.
            profile.barcode?.let { code ->
                Text(code, style = MaterialTheme.typography.bodySmall)
                if (isExpanded) {
                    // The Code 128 bitmap is remembered per code, so it is not rebuilt on every
                    // recomposition. Collapsing removes this from composition, so expanding again
                    // builds the bitmap afresh. A null bitmap shows no image.
                    val bitmap = remember(code) { BarcodeGenerator.generateCode128Barcode(code) }
                    bitmap?.let { Image(it.asImageBitmap(), contentDescription = code, modifier = Modifier.fillMaxWidth().height(88.dp)) }
                }
            }
        }
    }
}

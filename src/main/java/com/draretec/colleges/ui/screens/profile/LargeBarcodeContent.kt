/*
 * Renders a Code 128 barcode for the given text inside a box with 20 dp padding, centred in the
 * available space. The bitmap is built in pixels from dp sizes using the supplied density and kept
 * across recompositions. If the generator returns null, a grey icon and message appear in place of
 * the image.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draretec.colleges.utils.BarcodeGenerator

@Composable
fun ColumnScope.LargeBarcodeContent(
    barcode: String,
    barcodeWidth: Float,
    barcodeHeight: Float,
    density: Density
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp),
        contentAlignment = Alignment.Center
    ) {
        // The bitmap is rebuilt only when the text, width or height changes, so an unchanged
        // barcode is not regenerated on every recomposition.
        val barcodeBitmap = remember(barcode, barcodeWidth, barcodeHeight) {
            // Subtracting 40 dp matches the 20 dp padding on each side. For example, a width of
            // 300 with density 2 gives 260 dp, which is 520 px; toInt drops any fraction.
            BarcodeGenerator.generateCode128Barcode(
                data = barcode,
                width = with(density) { (barcodeWidth - 40f).dp.toPx().toInt() },
                height = with(density) { (barcodeHeight - 40f).dp.toPx().toInt() }
            )
        }

        // A null result takes the error branch, so nothing here assumes the bitmap exists.
        if (barcodeBitmap != null) {
            // ContentScale.Fit keeps the barcode's aspect ratio while fitting it inside the padded
            // box.
            Image(
                bitmap = barcodeBitmap.asImageBitmap(),
                contentDescription = "الباركود بحجم كبير",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
        } else {
            // The same string serves as the icon's accessibility description and the visible text,
            // both in the same grey.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector = Icons.Default.QrCode,
                    contentDescription = "خطأ في إنشاء الباركود",
                    modifier = Modifier.size(64.dp),
                    tint = Color(0xFF999999)
                )
                
                Spacer(modifier = Modifier.height(8.dp))
                
                Text(
                    text = "خطأ في إنشاء الباركود",
                    color = Color(0xFF999999),
                    fontSize = 16.sp
                )
            }
        }
    }
}

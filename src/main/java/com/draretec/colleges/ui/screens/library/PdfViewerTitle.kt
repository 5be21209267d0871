/*
 * Shows the file name as a single-line small title. Once pages are loaded, it appends the current
 * page number and the total page count.
 */
package com.draretec.colleges.ui.screens.library

import android.graphics.Bitmap
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

internal class PdfViewerTitle(fileName: String, pdfPages: MutableState<List<Bitmap>>, currentPage: MutableState<Int>) {
    private val fileName = fileName
    private val pdfPages = pdfPages
    private val currentPage = currentPage
    @Composable
    operator fun invoke() {
        // currentPage is zero-based, hence the +1: index 0 of 12 pages shows page 1 of 12.
        Text(text = if (pdfPages.value.isNotEmpty()) "$fileName (صفحة ${currentPage.value + 1} من ${pdfPages.value.size})" else fileName,
            style = MaterialTheme.typography.titleSmall,
            fontSize = 13.sp,
            maxLines = 1)
    }
}

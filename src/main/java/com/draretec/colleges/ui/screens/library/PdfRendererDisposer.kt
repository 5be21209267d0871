/*
 * Closes the shared PDF renderer and then its file descriptor when a Compose DisposableEffect is
 * disposed. If either holder is null, that close is skipped.
 */
package com.draretec.colleges.ui.screens.library

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class PdfRendererDisposer(pdfRenderer: MutableState<PdfRenderer?>, fileDescriptor: MutableState<ParcelFileDescriptor?>) : DisposableEffectResult {
    private val pdfRenderer = pdfRenderer
    private val fileDescriptor = fileDescriptor
    override fun dispose() {
        pdfRenderer.value?.close()
        fileDescriptor.value?.close()
        println("📄 PdfViewerScreen: تم إغلاق PDF renderer")
    }
}

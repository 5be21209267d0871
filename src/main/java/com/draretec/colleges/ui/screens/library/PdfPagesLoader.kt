/*
 * Opens the PDF read-only, stores its descriptor and renderer in the shared state holders, and
 * renders each page into a bitmap for the returned list. Both stay open after return;
 * PdfRendererDisposer closes whatever those holders hold.
 */
package com.draretec.colleges.ui.screens.library

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import java.io.File

internal class PdfPagesLoader(file: File, fileDescriptor: MutableState<ParcelFileDescriptor?>, pdfRenderer: MutableState<PdfRenderer?>) : suspend (CoroutineScope) -> List<Bitmap> {
    private val file = file
    private val fileDescriptor = fileDescriptor
    private val pdfRenderer = pdfRenderer
    override suspend fun invoke(scope: CoroutineScope): List<Bitmap> {
        val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        fileDescriptor.value = fd
        val renderer = PdfRenderer(fd)
        pdfRenderer.value = renderer
        println("📄 PdfViewerScreen: عدد الصفحات: ${renderer.pageCount}")
        val pages = mutableListOf<Bitmap>()
        // Pages are opened one at a time, and each is closed before the next because PdfRenderer
        // allows only one open page. At twice size, a 600x800 page becomes a 1200x1600 ARGB bitmap
        // of about 7.7 MB.
        for (i in 0 until renderer.pageCount) {
            val page = renderer.openPage(i)
            // Pages are rendered at twice their size for a sharper image
            val bitmap = Bitmap.createBitmap(
                page.width * 2,
                page.height * 2,
                Bitmap.Config.ARGB_8888
            )
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            pages.add(bitmap)
            page.close()
        }
        return pages
    }
}

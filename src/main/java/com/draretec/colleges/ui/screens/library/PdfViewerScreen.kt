/*
 * Opens a PDF file, renders its pages to bitmaps on the IO dispatcher and shows them in a
 * scrolling column with zoom, background and share controls. The screen's state holders are
 * created once and handed to helper objects. The loader and the disposer get the same descriptor
 * and renderer holders. The title reads the page list and the current page, and the top-bar
 * actions change the zoom, background and error holders. One error string serves both opening and
 * sharing, and once it is non-empty it replaces the page list.
 */
package com.draretec.colleges.ui.screens.library

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows a downloaded PDF page by page: zoom 0.5–3 (double tap toggles 1/2), white or dark page background, share. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PdfViewerScreen(file: File, fileName: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // Holds the rendered pages, one bitmap per PDF page. It stays empty until the loader returns,
    // and stays empty if the loader fails.
    val pdfPages = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    // The holder itself, not its value, is passed to the loader and the disposer, so the disposer
    // sees whatever the loader stored in it later.
    val fileDescriptor = remember { mutableStateOf<ParcelFileDescriptor?>(null) }
    val pdfRenderer = remember { mutableStateOf<PdfRenderer?>(null) }
    val errorMessage = remember { mutableStateOf("") }
    val isWhiteBackground = remember { mutableStateOf(true) }
    val zoomLevel = remember { mutableStateOf(1f) }
    val currentPage = remember { mutableStateOf(0) }
    // Starts true so the spinner shows before the first load result. It is only set false once,
    // after the load attempt ends.
    val isLoading = remember { mutableStateOf(true) }
    val listState = rememberLazyListState()

    // Keyed on the file, so a different file reruns the load. The loader is the suspend block
    // given to withContext, so the rendering runs off the main thread.
    LaunchedEffect(file) {
        try {
            // On success the whole page list is replaced at once. On any Exception the list keeps
            // its previous value and the message is shown instead.
            pdfPages.value = withContext(Dispatchers.IO, PdfPagesLoader(file, fileDescriptor, pdfRenderer))
        } catch (e: Exception) {
            errorMessage.value = "تعذر فتح الملف: ${e.message}"
        }
        // Runs after both success and failure, so the spinner always gives way to either the pages
        // or the error text.
        isLoading.value = false
    }
    // Also keyed on the file, so leaving the screen or switching files runs the disposer with the
    // renderer and descriptor holders.
    DisposableEffect(file) { PdfRendererDisposer(pdfRenderer, fileDescriptor) }
    // The current page follows the first visible list item: with pages 0 to 9 and page 3 at the
    // top, the title gets index 3.
    LaunchedEffect(listState.firstVisibleItemIndex) { currentPage.value = listState.firstVisibleItemIndex }

    Scaffold(topBar = {
        TopAppBar(
            title = { PdfViewerTitle(fileName, pdfPages, currentPage)() },
            navigationIcon = { PdfViewerBackButton(onBack)() },
            actions = { with(PdfViewerActions(pdfPages, fileName, context, file, errorMessage, isWhiteBackground, zoomLevel)) { invoke() } }
        )
    }) { padding ->
        Box(Modifier.fillMaxSize().padding(padding).background(if (isWhiteBackground.value) Color.White else Color(0xFF202124))) {
            // The order of the branches matters: loading wins over an error, and an error wins
            // over the pages. A failed share therefore also hides the pages.
            when {
                isLoading.value -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                // Shown only when the message is non-empty; the empty string means no error.
                errorMessage.value.isNotEmpty() -> Text(errorMessage.value, Modifier.align(Alignment.Center).padding(24.dp), color = Color.Red)
                else -> LazyColumn(
                    state = listState, contentPadding = PaddingValues(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.fillMaxSize().pointerInput(Unit) { detectTapGestures(onDoubleTap = ZoomToggle(zoomLevel)) }
                ) {
                    // Each bitmap is one list item. The description numbers pages from 1, so index
                    // 0 becomes page 1. graphicsLayer scales only the drawing, not the measured
                    // size, so each item keeps its width-fitted height at any zoom.
                    itemsIndexed(pdfPages.value) { index, page ->
                        Image(page.asImageBitmap(), contentDescription = "صفحة ${index + 1}",
                            modifier = Modifier.fillMaxWidth().graphicsLayer(scaleX = zoomLevel.value, scaleY = zoomLevel.value))
                    }
                }
            }
        }
    }
}

/** Shares the PDF through the app's FileProvider; a failure is shown in place of the pages. */
internal fun shareFile(fileName: String, context: Context, file: File, errorMessage: MutableState<String>) {
    try {
        // The authority is the package name plus ".fileprovider", and it must match a FileProvider
        // declared by the app. getUriForFile throws if the file lies outside that provider's
        // configured paths, and that exception is caught below.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, fileName)
            // Lets the app that receives the share read the content URI without any storage
            // permission of its own.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser gets NEW_TASK because the context passed in may not be an Activity.
        context.startActivity(Intent.createChooser(intent, "مشاركة الملف").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        // Writing the message makes the screen's when show it in place of the pages.
        errorMessage.value = "فشل في مشاركة الملف: ${e.message}"
    }
}

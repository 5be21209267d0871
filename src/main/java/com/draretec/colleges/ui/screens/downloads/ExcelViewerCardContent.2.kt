package com.draretec.colleges.ui.screens.downloads

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.draretec.colleges.ui.viewmodels.ExcelViewerState

/**
 * States are passed through unread here, so value changes recompose the lazy content that reads
 * them rather than this wrapper.
 */
@Composable
fun ColumnScope.ExcelViewerCardContent(excelState: State<ExcelViewerState>, columnWidth: MutableState<Dp>) {
    // contentPadding insets the rows and scrolls with them, unlike a padding modifier.
    LazyColumn(
        modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(8.dp)
    ) {
        ExcelViewerLazyContent(excelState, columnWidth)
    }
}

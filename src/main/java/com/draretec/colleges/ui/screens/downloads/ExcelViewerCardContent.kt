/*
 * Draws the body of the sheet viewer card inside a Column: a header row with summary text and
 * column-width buttons, followed by a lazily composed list of the sheet's rows. The header and the
 * row list get the same excelState and columnWidth holders. A new filtered list therefore reaches
 * the counts and the rows together, and a width tap writes to the same holder the row list is
 * given.
 */
package com.draretec.colleges.ui.screens.downloads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draretec.colleges.ui.viewmodels.ExcelViewerState

/**
 * Header strip above the sheet (filtered row and column counts, a scroll hint, and the width
 * controls), then the sheet's rows. The header reads excelState.value, so it updates when the
 * filter changes.
 */
@Composable
internal fun ColumnScope.ExcelViewerCardContent(
    excelState: State<ExcelViewerState>,
    columnWidth: MutableState<Dp>
) {
    Row(
        modifier = Modifier.padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The row count is the size of the filtered list, so it shrinks when a filter hides rows
        // rather than showing the full sheet size.
        Text(
            text = "عدد الصفوف: ${excelState.value.filteredSheetData.size}",
            color = Color(0xFF1976D2),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
        // The column count comes only from the first filtered row's cells, so other rows are not
        // counted; an empty filtered list gives 0 through the elvis fallback.
        Text(
            text = "عدد الأعمدة: ${excelState.value.filteredSheetData.firstOrNull()?.cells?.size ?: 0}",
            color = Color(0xFF1976D2),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
        Text(
            text = "اسحب أفقياً لعرض المزيد",
            color = Color(0xFF666666),
            fontSize = 10.sp,
            fontStyle = FontStyle.Italic
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each tap adds 20 dp to the shared width holder, for example from 100 dp to 120 dp,
            // and any composable reading columnWidth.value recomposes.
            IconButton(onClick = { columnWidth.value += 20.dp },
                modifier = Modifier.size(32.dp)) {
                Text("+", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            Text("عرض الأعمدة", color = Color(0xFF1976D2), fontSize = 10.sp)
            // Each tap takes 20 dp off the same holder, for example from 120 dp back to 100 dp.
            IconButton(onClick = { columnWidth.value -= 20.dp },
                modifier = Modifier.size(32.dp)) { Text("-", fontSize = 16.sp, fontWeight = FontWeight.Bold) }
        }
    }
    // fillMaxSize lets the list take the space left under the header, and the list scrolls
    // vertically by itself.
    LazyColumn(
        modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(8.dp)
    ) {
        // The rows come from ExcelViewerLazyContent, which gets the same state and width holder
        // that the header uses.
        ExcelViewerLazyContent(excelState, columnWidth)
    }
}

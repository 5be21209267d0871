/*
 * One spreadsheet row as an ordered list of cells, flagged when it is a header row.
 */
package com.draretec.colleges.ui.viewmodels

data class ExcelRowData(
    val cells: List<ExcelCellData>,
    val isHeader: Boolean = false
)

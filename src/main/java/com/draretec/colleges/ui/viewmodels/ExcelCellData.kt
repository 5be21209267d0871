/*
 * Holds one spreadsheet cell's value as text, with its Apache POI cell type defaulting to STRING.
 */
package com.draretec.colleges.ui.viewmodels

import org.apache.poi.ss.usermodel.CellType

data class ExcelCellData(
    val value: String,
    val type: CellType = CellType.STRING
)

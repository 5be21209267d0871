/*
 * Immutable viewer state holding sheet names, the selected sheet's full rows beside a separate
 * filtered list for the search query, and loading, dropdown and error status.
 */
package com.draretec.colleges.ui.viewmodels

data class ExcelViewerState(
    val isLoading: Boolean = false,
    val sheets: List<String> = emptyList(),
    val selectedSheetIndex: Int = 0,
    val currentSheetData: List<ExcelRowData> = emptyList(),
    val filteredSheetData: List<ExcelRowData> = emptyList(),
    val showSheetDropdown: Boolean = false,
    val searchQuery: String = "",
    val errorMessage: String? = null
)

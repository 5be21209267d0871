/*
 * Turns a downloaded spreadsheet into display state for a viewer screen. loadExcelFile resolves
 * the file's path through the repository, reads every sheet with Apache POI on the IO dispatcher
 * into rows of text cells, and publishes the first sheet through excelState. selectSheet reads the
 * remembered file again, swaps in the chosen sheet, then reruns searchInData so the kept query
 * filters the new rows. The other methods write by copying the latest ExcelViewerState, and
 * failures in loading, sheet switching and sharing end up as an errorMessage instead of escaping.
 */
package com.draretec.colleges.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.draretec.colleges.data.models.DownloadedFile
import com.draretec.colleges.data.repository.DownloadsRepository
import com.draretec.colleges.data.repository.shareFile
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.DateUtil
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.ss.usermodel.WorkbookFactory

/**
 * ViewModel for Excel viewer
 * Features:
 * - Load Excel files
 * - Navigate sheets
 * - Search functionality
 */
@HiltViewModel
class ExcelViewerViewModel @Inject constructor(
    private val repository: DownloadsRepository
) : ViewModel() {

    // Current file being viewed
    private var _currentFile: DownloadedFile? = null

    // Excel viewer state
    private val _excelState = MutableStateFlow(ExcelViewerState())
    /**
     * Read-only view of the state; each change here replaces the whole value with a copy, so
     * observers see one consistent snapshot.
     */
    val excelState: StateFlow<ExcelViewerState> = _excelState.asStateFlow()

    // Excel workbook data
    private data class ExcelData(
        val sheets: List<String>,
        val sheetData: Map<Int, List<ExcelRowData>>
    )

    /**
     * Load Excel file for viewing
     */
    fun loadExcelFile(file: DownloadedFile) {
        viewModelScope.launch {
            // The file is remembered before loading starts, so selectSheet can still reach it even
            // if this load fails.
            _currentFile = file
            // The old error is cleared while loading so a past failure is not shown next to the
            // spinner.
            _excelState.value = _excelState.value.copy(isLoading = true, errorMessage = null)

            try {
                // The path is looked up inside the try, so a failing lookup is reported through
                // errorMessage like a parse failure.
                val filePath = repository.getFilePathFromDownloadedFile(file)
                val excelData = withContext(Dispatchers.IO) {
                    loadExcelData(File(filePath))
                }

                // Sheet 0 is shown first; a workbook with no sheets yields an empty list here
                // instead of a null. Both the full and filtered lists start as the same unfiltered
                // rows.
                _excelState.value = _excelState.value.copy(
                    isLoading = false,
                    sheets = excelData.sheets,
                    selectedSheetIndex = 0,
                    currentSheetData = excelData.sheetData[0] ?: emptyList(),
                    filteredSheetData = excelData.sheetData[0] ?: emptyList(),
                    errorMessage = null
                )
            } catch (e: Exception) {
                // The message from loadExcelData already carries its own prefix, so the text shown
                // nests two failure phrases.
                _excelState.value = _excelState.value.copy(
                    isLoading = false,
                    errorMessage = "فشل في تحميل الملف: ${e.message}"
                )
            }
        }
    }

    /**
     * Select sheet by index
     */
    fun selectSheet(sheetIndex: Int) {
        viewModelScope.launch {
            try {
                // With no file loaded yet, the call ends without touching the state.
                val file = _currentFile ?: return@launch
                
                val filePath = repository.getFilePathFromDownloadedFile(file)
                val excelData = withContext(Dispatchers.IO) {
                    // The whole workbook is parsed again and only the chosen sheet is kept.
                    loadExcelData(File(filePath))
                }

                // This builds on the latest state after the reload. The search query is kept,
                // and filteredData is recomputed for it.
                _excelState.value = _excelState.value.copy(
                    selectedSheetIndex = sheetIndex,
                    currentSheetData = excelData.sheetData[sheetIndex] ?: emptyList(),
                    filteredSheetData = excelData.sheetData[sheetIndex] ?: emptyList()
                )
                // Runs after the copy above, so the search reads the new sheet's rows from
                // currentSheetData.
                searchInData(_excelState.value.searchQuery)
            } catch (e: Exception) {
                // Loading and selection are left as they were; only the error text changes.
                _excelState.value = _excelState.value.copy(
                    errorMessage = "فشل في تحميل الورقة: ${e.message}"
                )
            }
        }
    }

    /**
     * Show/hide sheet dropdown
     */
    fun showSheetDropdown() {
        _excelState.value = _excelState.value.copy(showSheetDropdown = true)
    }

    fun hideSheetDropdown() {
        _excelState.value = _excelState.value.copy(showSheetDropdown = false)
    }

    /**
     * Search in spreadsheet data
     */
    fun searchInData(query: String) {
        val currentState = _excelState.value
        // A blank or whitespace-only query shows every row of the current sheet.
        val filteredData = if (query.isBlank()) {
            currentState.currentSheetData
        } else {
            // A row is kept when any cell contains the query, ignoring case; for example, "ab"
            // matches a cell holding "CAB".
            currentState.currentSheetData.filter { rowData ->
                rowData.cells.any { cellData ->
                    cellData.value.contains(query, ignoreCase = true)
                }
            }
        }

        // Built from the snapshot taken at the start, so the query and its result are stored
        // together.
        _excelState.value = currentState.copy(
            searchQuery = query,
            filteredSheetData = filteredData
        )
    }

    /**
     * Share Excel file
     */
    fun shareFile(file: DownloadedFile) {
        viewModelScope.launch {
            try {
                // Failures are reported through the same errorMessage field that the viewer uses
                // for load errors.
                repository.shareFile(file)
            } catch (e: Exception) {
                _excelState.value = _excelState.value.copy(
                    errorMessage = "فشل في مشاركة الملف: ${e.message}"
                )
            }
        }
    }

    /**
     * Load Excel data from file
     */
    private suspend fun loadExcelData(file: File): ExcelData {
        return withContext(Dispatchers.IO) {
            try {
                // The workbook is closed in the finally block below, whether or not reading
                // succeeds.
                val workbook: Workbook = WorkbookFactory.create(file)
                try {
                val sheets = mutableListOf<String>()
                val sheetData = mutableMapOf<Int, List<ExcelRowData>>()

                for (sheetIndex in 0 until workbook.numberOfSheets) {
                    val sheet = workbook.getSheetAt(sheetIndex)
                    val sheetName = sheet.sheetName
                    sheets.add(sheetName)

                    val rows = mutableListOf<ExcelRowData>()
                    // Reads at most 200 rows; a sheet whose last row index is 9 gives min(10, 200)
                    // = 10.
                    val maxRows = minOf(sheet.lastRowNum + 1, 200)

                    for (rowIndex in 0 until maxRows) {
                        // Missing rows are skipped, so list positions in rows can differ from
                        // sheet row numbers.
                        val poiRow = sheet.getRow(rowIndex)
                        if (poiRow != null) {
                            val cells = mutableListOf<ExcelCellData>()
                            // Caps a row at 50 columns. POI reports lastCellNum as -1 for a row
                            // without cells, so the loop below does not run and the row is added
                            // with no cells.
                            val maxCols = minOf(poiRow.lastCellNum.toInt(), 50)

                            for (cellIndex in 0 until maxCols) {
                                val cell = poiRow.getCell(cellIndex)
                                val cellValue = when {
                                    cell == null -> ""
                                    cell.cellType == org.apache.poi.ss.usermodel.CellType.STRING -> 
                                        cell.stringCellValue ?: ""
                                    cell.cellType == org.apache.poi.ss.usermodel.CellType.NUMERIC -> {
                                        if (DateUtil.isCellDateFormatted(cell)) {
                                            cell.dateCellValue.toString()
                                        } else {
                                            // Whole numbers keep a decimal part, so 5 is shown as
                                            // "5.0".
                                            cell.numericCellValue.toString()
                                        }
                                    }
                                    cell.cellType == org.apache.poi.ss.usermodel.CellType.BOOLEAN -> 
                                        cell.booleanCellValue.toString()
                                    cell.cellType == org.apache.poi.ss.usermodel.CellType.FORMULA -> {
                                        // Reads the formula's cached result according to its
                                        // cached type; error results give an empty value.
                                        when (cell.cachedFormulaResultType) {
                                            CellType.NUMERIC -> cell.numericCellValue.toString()
                                            CellType.STRING -> cell.stringCellValue ?: ""
                                            CellType.BOOLEAN -> cell.booleanCellValue.toString()
                                            else -> ""
                                        }
                                    }
                                    else -> ""
                                }
                                // A missing cell is typed as STRING, matching its empty text.
                                val cellType = cell?.cellType ?: org.apache.poi.ss.usermodel.CellType.STRING
                                cells.add(ExcelCellData(cellValue, cellType))
                            }

                            // Fill empty cells if needed
                            while (cells.size < maxCols) {
                                cells.add(ExcelCellData(""))
                            }

                            // Only sheet row 0 is marked as a header; if that row is absent, no
                            // row in the sheet is marked.
                            rows.add(ExcelRowData(cells, rowIndex == 0)) // First row as header
                        }
                    }

                    sheetData[sheetIndex] = rows
                }

                ExcelData(sheets, sheetData)
                } finally {
                    workbook.close()
                }
            } catch (e: Exception) {
                // Any failure is rethrown with a readable prefix. Only the original message is
                // kept, not the original exception.
                throw Exception("فشل في قراءة ملف Excel: ${e.message}")
            }
        }
    }
}

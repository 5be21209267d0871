package com.draretec.colleges

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.draretec.colleges.data.repository.DownloadsRepository
import com.draretec.colleges.data.repository.XLSX_MIME
import com.draretec.colleges.stub.exportRoutes
import java.io.File
import kotlinx.coroutines.runBlocking
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@Config(qualifiers = "w400dp-h2000dp")
class DownloadsTest : AppTest() {
    override fun prepareServer(testName: String) = exportRoutes(server)

    private fun choose(label: String, item: String) {
        waitForText("اختر $label")
        compose.onNodeWithText("اختر $label").performClick()
        waitForText(item)
        compose.onNodeWithText(item).performClick()
    }

    @Test
    fun listsWorkbooksNewestFirstAndConvertsToCsv() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val repository = DownloadsRepository(context)
        val base = context.getExternalFilesDir(null)!!
        fun workbook(dir: String, name: String, time: Long) = File(File(base, dir).apply { mkdirs() }, name).also { f ->
            XSSFWorkbook().use { wb -> wb.createSheet("s").createRow(0).apply { createCell(0).setCellValue("الاسم"); createCell(1).setCellValue("حاضر") }; f.outputStream().use(wb::write) }
            f.setLastModified(time)
        }
        workbook("final-excel", "all_sessions_7.xlsx", 1_000_000)
        workbook("statistics", "attendance_statistics_x.xlsx", 3_000_000)
        File(base, "final-excel/notes.txt").writeText("x")
        val files = repository.getDownloadedFiles()
        assertEquals(listOf("attendance_statistics_x.xlsx", "all_sessions_7.xlsx"), files.map { it.name })
        // An all_sessions_ file that is not in exports/ is found where it is listed from.
        assertEquals(File(base, "final-excel/all_sessions_7.xlsx").absolutePath, repository.getFilePathFromDownloadedFile(files[1]))
        repository.exportToExcel(files[1])
        assertEquals("\"الاسم\",\"حاضر\"", File(base, "Attendance/all_sessions_7.csv").readText().trim())
    }
}

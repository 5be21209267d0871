/*
 * Tests the downloads feature both through the UI and directly at repository level. The UI test
 * picks a department, stage and subject with choose, exports all sessions, and opens the saved
 * workbook from the downloads tab. It then browses one sheet, filters it with the search field,
 * shares it and deletes it. The repository test writes XLSX files into external-files subfolders
 * with Apache POI, then checks DownloadsRepository's listing order, path lookup and CSV export.
 * The class-wide tall-screen qualifier and the exportRoutes setup apply to both tests.
 */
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

    /**
     * Opens the picker labelled with the prompt for [label] and selects [item]. Each click waits
     * first, so it never targets a node that has not appeared yet.
     */
    private fun choose(label: String, item: String) {
        waitForText("اختر $label")
        compose.onNodeWithText("اختر $label").performClick()
        waitForText(item)
        compose.onNodeWithText(item).performClick()
    }

    @Test
    fun exportViewShareAndDelete() {
        // The export asks for a network with internet access first.
        val cm = compose.activity.getSystemService(ConnectivityManager::class.java)!!
        // Gives the active network the internet capability, which the export checks before it
        // runs.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        signIn("teacher", "teach123")
        openTab("تصدير")
        choose("القسم", "هندسة الحاسوب")
        choose("المرحلة", "المرحلة الأولى")
        choose("المادة", "البرمجة المهيكلة")
        compose.onNodeWithText("تصدير جميع الجلسات").performClick()
        // Matched as a substring because the saved-file message carries more than this prefix.
        waitForText("تم حفظ الملف", substring = true)
        openTab("التحميلات")
        waitForText("تصدير الجلسات - 1")
        compose.onNodeWithText("تصدير الجلسات - 1").performClick()
        waitForText("الورقة: الملخص")
        compose.onNodeWithText("الورقة: الملخص").performClick()
        waitForText("الحضور")
        compose.onNodeWithText("الحضور").performClick()
        waitForText("علي محمد")
        // Two nodes can carry the search text, so hasSetTextAction narrows the match to the
        // editable field.
        compose.onNode(hasText("بحث في الجدول") and hasSetTextAction()).performTextInput("زينب")
        compose.waitUntil(20_000) { !hasTextNow("علي محمد") && hasTextNow("زينب كاظم") }
        compose.onNodeWithContentDescription("مشاركة").performClick()
        // Sharing starts an activity; the test peeks until one is recorded, and
        // nextStartedActivity below then takes it.
        compose.waitUntil(20_000) { shadowOf(compose.activity.application).peekNextStartedActivity() != null }
        val chooser = shadowOf(compose.activity.application).nextStartedActivity
        // The chooser wraps the real share intent in EXTRA_INTENT, and that intent's type must be
        // the XLSX MIME type.
        assertEquals(XLSX_MIME, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
        compose.onNodeWithContentDescription("رجوع").performClick()
        compose.onNodeWithText("حذف").performClick()
        waitForText("لا توجد ملفات محملة")
        // After the delete, the exports directory must still exist (listFiles()!!) but hold no
        // .xlsx file.
        assertTrue(File(compose.activity.getExternalFilesDir(null), "exports").listFiles()!!.none { it.name.endsWith(".xlsx") })
    }

    @Test
    fun listsWorkbooksNewestFirstAndConvertsToCsv() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val repository = DownloadsRepository(context)
        val base = context.getExternalFilesDir(null)!!
        // Each workbook has one sheet with one row of two cells. The modification time is set
        // after writing, because writing would overwrite it.
        fun workbook(dir: String, name: String, time: Long) = File(File(base, dir).apply { mkdirs() }, name).also { f ->
            XSSFWorkbook().use { wb -> wb.createSheet("s").createRow(0).apply { createCell(0).setCellValue("الاسم"); createCell(1).setCellValue("حاضر") }; f.outputStream().use(wb::write) }
            f.setLastModified(time)
        }
        workbook("final-excel", "all_sessions_7.xlsx", 1_000_000)
        workbook("statistics", "attendance_statistics_x.xlsx", 3_000_000)
        // A non-workbook file beside the workbooks must not be listed.
        File(base, "final-excel/notes.txt").writeText("x")
        val files = repository.getDownloadedFiles()
        // The statistics file's time of 3,000,000 is later than 1,000,000, so it comes first, and
        // notes.txt is absent.
        assertEquals(listOf("attendance_statistics_x.xlsx", "all_sessions_7.xlsx"), files.map { it.name })
        // An all_sessions_ file that is not in exports/ is found where it is listed from.
        assertEquals(File(base, "final-excel/all_sessions_7.xlsx").absolutePath, repository.getFilePathFromDownloadedFile(files[1]))
        repository.exportToExcel(files[1])
        // The CSV goes to Attendance under the workbook's base name, with each cell quoted and the
        // cells joined by commas.
        assertEquals("\"الاسم\",\"حاضر\"", File(base, "Attendance/all_sessions_7.csv").readText().trim())
    }
}

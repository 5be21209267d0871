// Waits for the attendance branch (AttendanceRepository, BarcodeScannerView): move to src/test/kotlin/com/draretec/colleges/ when it is merged.
package com.draretec.colleges

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.room.Room
import com.draretec.colleges.data.local.database.AttendanceSessionEntity
import com.draretec.colleges.data.local.database.CollegesDatabase
import com.draretec.colleges.data.models.CourseStatistics
import com.draretec.colleges.data.models.SessionDetail
import com.draretec.colleges.ui.components.CameraPreviewBarcodeCallback
import com.draretec.colleges.ui.components.NoOpBarcodeCallback
import com.draretec.colleges.ui.screens.attendance.QrScannedHandler
import com.draretec.colleges.ui.screens.attendance.StudentQRScannerScreen
import com.draretec.colleges.ui.screens.statistics.filterStatistics
import com.draretec.colleges.ui.screens.statistics.statisticsTotals
import com.draretec.colleges.ui.viewmodels.StudentScannerViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.util.GregorianCalendar

/**
 * Student attendance tests: the scanner opening and closing, refusal of codes that fail its
 * checks, and course filtering of the stored scan history. The last two run with the scanner
 * screen as the activity's only content.
 */
class StudentScannerTest : AppTest() {
    private fun signInStudent() {
        signIn("student", "stud123")
        // Waits for all four student tabs, so sign-in has finished before the test goes on.
        listOf("مشاريعي", "الحضور", "إحصائيات", "حسابي").forEach { waitForText(it) }
    }

    @Test
    fun scannerOpensFromItsButtonAndCloses() {
        signInStudent()
        openTab("الحضور")
        compose.onNodeWithText("مسح رمز الحضور").performClick()
        awaitCameraStart()
        assertTrue(cameraShown())
        compose.onNodeWithContentDescription("إغلاق").performClick()
        waitForText("مسح رمز الحضور")
        assertFalse(cameraShown())
    }

    @Test
    fun scannedQrFailingItsChecksIsRefused() {
        signInStudent()
        lateinit var vm: StudentScannerViewModel
        compose.runOnUiThread {
            // Replaces the activity content with the scanner screen and keeps its Hilt view model,
            // so the test can read uiState directly.
            compose.activity.setContent { StudentQRScannerScreen(hiltViewModel<StudentScannerViewModel>().also { vm = it }) }
        }
        waitForText("مسح رمز الحضور")
        // The code a teacher's old app shows has no encryption prefix
        compose.runOnUiThread { CameraPreviewBarcodeCallback(null, QrScannedHandler(vm), mutableStateOf(0L))("college_qr;1;0;x;sig") }
        waitForText("هذا الباركود غير صالح أو قد يكون صادراً من نسخة قديمة", substring = true)
        // An encrypted code cannot be read: the cipher's key is a hidden string left empty
        compose.runOnUiThread { CameraPreviewBarcodeCallback(null, QrScannedHandler(vm), mutableStateOf(0L))("enc_v1:AAAA") }
        // Either failure message counts; what matters is that no success follows.
        compose.waitUntil(20_000) { vm.uiState.value.toastMessage?.let { it.startsWith("فشل في فك تشفير") || it.startsWith("خطأ في معالجة") } == true }
        assertFalse(vm.uiState.value.isSuccess)
    }

    @Test
    fun historyFiltersByCourseWithoutLosingTheOthers() {
        signInStudent()
        // Opens the app's database file by name, so these sessions reach the view model; it is
        // closed before the screen is set.
        val db = Room.databaseBuilder(compose.activity, CollegesDatabase::class.java, CollegesDatabase.DATABASE_NAME).build()
        runBlocking {
            // Two sessions, s1 and s2, one per course, with start times one millisecond apart.
            listOf("s1" to "البرمجة المهيكلة", "s2" to "الرياضيات").forEachIndexed { i, (id, course) ->
                db.attendanceDao().insertSession(AttendanceSessionEntity(id, id, course, "C$i", "هندسة الحاسوب", "1", "المرحلة الأولى",
                    sectionNamesJson = "[\"A\"]", shift = null, lectureType = null, startTime = 1_700_000_000_000 + i, endTime = null,
                    isEnded = false, createdAt = 0, updatedAt = 0))
            }
        }
        db.close()
        lateinit var vm: StudentScannerViewModel
        compose.runOnUiThread {
            compose.activity.setContent { StudentQRScannerScreen(hiltViewModel<StudentScannerViewModel>().also { vm = it }) }
        }
        // The second course's title appears once the history has loaded.
        waitForText("الرياضيات")
        // Clicks the first clickable node with the course name, which is the filter chip.
        fun chip(course: String) = compose.onAllNodes(hasText(course) and hasClickAction())[0].performClick()
        fun shown() = vm.uiState.value.filteredScannedLectures.map { it.courseTitle }
        chip("الرياضيات")
        // Picking a course shows only that course, and picking another switches the filter rather
        // than adding to it.
        compose.waitUntil(10_000) { shown() == listOf("الرياضيات") }
        chip("البرمجة المهيكلة")
        compose.waitUntil(10_000) { shown() == listOf("البرمجة المهيكلة") }
        // Filtering leaves the full list at two.
        assertEquals(2, vm.uiState.value.allScannedLectures.size)
        compose.onNodeWithText("الكل").performClick()
        // The all chip shows both lectures again.
        compose.waitUntil(10_000) { shown().size == 2 }
    }
}

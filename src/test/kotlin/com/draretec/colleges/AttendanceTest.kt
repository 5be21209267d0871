package com.draretec.colleges

import android.Manifest
import android.net.Uri
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.repository.AttendanceRepository
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.job
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.di.DatabaseEntryPoint
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import com.draretec.colleges.stub.int
import com.draretec.colleges.stub.str
import com.draretec.colleges.ui.components.CameraPreviewBarcodeCallback
import com.draretec.colleges.ui.components.NoOpBarcodeCallback
import com.draretec.colleges.ui.screens.attendance.AttendanceView
import com.draretec.colleges.ui.screens.attendance.StudentListContent
import com.draretec.colleges.ui.screens.schedule.ScheduleScreen
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import java.io.File
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Taking attendance. Besides the camera and upload-card tests, which open a lecture from the schedule, each test
 * signs in as the teacher and sets AttendanceView as MainActivity's content with the real Hilt
 * view model, for a lecture and the students built from the stand-in's seed. A phone-sized screen
 * shows the list below the screen's buttons.
 */
@Config(qualifiers = "w411dp-h891dp")
class AttendanceTest : AppTest() {
    private lateinit var vm: AttendanceViewModel
    private var saved: Int? = null

    private fun lecture(id: String, courseId: Int, section: String) = server.arr("courses").map { it.asJsonObject }
        .first { it.int("id") == courseId }.let { c ->
            ScheduleItem(id, 3, "10:30", 90, false, 2, "Lab 2", c.str("name")!!, c.str("code")!!, "المرحلة الأولى", section,
                "أحمد علي", "هندسة الحاسوب", "$courseId", "1", "1", null, "10:30 - 12:00", "morning", null, null)
        }

    private fun students() = server.arr("students").map { it.asJsonObject }.map { s ->
        val section = server.arr("sections").map { it.asJsonObject }.first { it.int("id") == s.int("section_id") }.str("name")
        val stage = server.arr("stages").map { it.asJsonObject }.first { it.int("id") == s.int("stage_id") }.str("name")
        Student("${s.int("id")}", s.str("name")!!, s.str("barcode"), s.str("rfid"), department = "هندسة الحاسوب",
            stageName = stage, sectionName = section, sectionNames = listOf(section!!))
    }

    /** Signs in as the teacher and opens AttendanceView for [item]. */
    private fun open(item: ScheduleItem) {
        if (!::vm.isInitialized) {
            signIn("teacher", "teach123")
            waitForText("الجلسات")
        }
        val list = students()
        compose.runOnUiThread {
            compose.activity.setContent {
                AttendanceView(item, list, onBack = {}, onSaveAttendance = { saved = it.size },
                    viewModel = hiltViewModel<AttendanceViewModel>().also { vm = it })
            }
        }
        waitForText("لم تبدأ الجلسة")
        settle()
    }

    /**
     * The view model loads the lecture's saved state on opening; a tap before that load ends
     * would be overwritten by it, so this waits until the view model's work is done.
     */
    private fun settle() =
        compose.waitUntil(10_000) { compose.waitForIdle(); vm.viewModelScope.coroutineContext.job.children.none { it.isActive } }

    /** Types [code] and Enter as a keyboard-wedge (HID) scanner does. */
    private fun hid(code: String) = compose.runOnUiThread {
        (code.map { KeyEvent.KEYCODE_0 + (it - '0') } + KeyEvent.KEYCODE_ENTER).forEach {
            compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it))
            compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, it))
        }
    }

    /** Hands a decoded code to the camera scanner's callback, as BarcodeAnalyzer does. */
    private fun camera(code: String) = compose.runOnUiThread {
        CameraPreviewBarcodeCallback(vm, NoOpBarcodeCallback, mutableStateOf(0L))(code)
    }

    private fun click(text: String) {
        waitForText(text)
        compose.onNodeWithText(text).performClick()
    }

    private fun reminder() = WorkManager.getInstance(compose.activity)
        .getWorkInfosForUniqueWork("active_session_reminder").get().firstOrNull()?.state

    private fun file(id: String) = File(compose.activity.getExternalFilesDir(null), "Attendance/$id.txt")

    private fun entryPoint() = EntryPointAccessors.fromApplication(compose.activity.applicationContext, DatabaseEntryPoint::class.java)

    /** The repository the attendance view model writes through. */
    private fun repository() = vm.javaClass.getDeclaredField("attendanceRepository").apply { isAccessible = true }.get(vm) as AttendanceRepository

    @Test
    fun cameraScannerOpensFromTheScheduleAndCloses() {
        ScheduleTest.goOnline()
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        signIn("teacher", "teach123")
        openTab("الجدول")
        waitForText("الأحد")
        compose.onAllNodesWithText("الأحد").onLast().performClick()
        waitForText("CS101", substring = true)
        compose.onNode(hasText("الحضور") and hasClickAction()).performClick()
        click("مسح")
        awaitCameraStart()
        assertTrue(cameraShown())
        compose.onNodeWithContentDescription("إغلاق").performClick()
        waitForText("لم تبدأ الجلسة")
        assertFalse(cameraShown())
    }

    @Test
    fun recordsStudentsAndEndsSession() {
        open(lecture("2", 2, "A"))
        click("بدء جلسة الحضور")
        waitForText("الجلسة نشطة")
        assertEquals(WorkInfo.State.ENQUEUED, reminder())
        click("تفعيل RFID")
        hid("0001234567")
        hid("0001234568")
        waitForText("علي محمد")
        hid("999")
        compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "❌ لم يتم العثور على الطالب" }
        // By hand: what the manual-add dialog's pick calls (that dialog's search field, with its
        // blinking cursor, keeps Compose from getting idle under Robolectric).
        val zainab = students().first { it.name == "زينب كاظم" }
        compose.runOnUiThread { vm.addStudentManually(zainab) }
        waitForText("شعبة أخرى")
        click("علي محمد")
        click("مخالفة زي")
        waitForText("مخالف للزي")
        click("إنهاء الجلسة")
        waitForText("الجلسة منتهية")
        compose.waitUntil(10_000) { file("2").takeIf { it.exists() }?.readText()?.contains("===== انتهاء الجلسة =====") == true }
        val text = file("2").readText()
        listOf("سارة حسن", "علي محمد", "زينب كاظم", "مخالف للزي: 1").forEach { assertTrue(it, text.contains(it)) }
        compose.waitUntil(10_000) { reminder() == WorkInfo.State.CANCELLED }
    }

    @Test
    fun studentsWithoutABarcodeAreListedAndSelectable() {
        val namesakes = List(2) { Student("19$it", "طالب بلا رمز", null, null, department = "هندسة الحاسوب",
            stageName = "المرحلة الأولى", sectionName = "A", sectionNames = listOf("A")) }
        // Picked by hand, such a student's row is not selected until tapped; a tap selects it.
        open(lecture("2", 2, "A"))
        compose.runOnUiThread { vm.addStudentManually(namesakes[0]) }
        waitForText("طالب بلا رمز")
        assertFalse(hasTextNow("حذف"))
        click("طالب بلا رمز")
        waitForText("حذف")
        // The manual-add dialog's list shows namesakes without a barcode (shown alone: the dialog's search field keeps Compose from getting idle here).
        compose.runOnUiThread { compose.activity.setContent { LazyColumn(content = StudentListContent(namesakes, {}, remember { mutableStateOf("") })) } }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("طالب بلا رمز").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun secondSessionIsRefusedWhileOneIsActive() {
        open(lecture("2", 2, "A"))
        click("بدء جلسة الحضور")
        camera("S10000001")
        compose.waitUntil(10_000) { file("2").exists() }
        open(lecture("1", 1, "A"))
        click("بدء جلسة الحضور")
        waitForText("توجد جلسة نشطة أخرى", substring = true)
        assertTrue(hasTextNow("لم تبدأ الجلسة"))
    }

    @Test
    fun displayScreenDynamicQrSaveAndExport() {
        open(lecture("2", 2, "A"))
        click("بدء جلسة الحضور")
        camera("S10000001")
        waitForText("سارة حسن")
        click("شاشة العرض")
        waitForText("الحاضرون: 1")
        compose.onNodeWithContentDescription("إغلاق").performClick()
        // The QR content rests on AESUtils.encrypt, whose cipher name and key are hidden: it fails.
        click("عرض QR")
        waitForText("تعذر إنشاء رمز QR")
        click("إغلاق")
        click("حفظ الحضور")
        waitForText("تم حفظ بيانات الحضور بنجاح", substring = true)
        assertEquals(1, saved)
        val out = File(compose.activity.cacheDir, "a.xlsx")
        compose.runOnUiThread { vm.exportAttendanceToExcel(Uri.fromFile(out)) }
        waitForText("تم تصدير ملف Excel بنجاح")
        val row = XSSFWorkbook(out).getSheetAt(0).getRow(10)
        assertEquals(listOf("سارة حسن", "S10000001", "حاضر"), (0..2).map { row.getCell(it).stringCellValue })
    }

    @Test
    fun rfidMatchesArabicIndicDigitsAndOtherStagesAreRefused() {
        open(lecture("2", 2, "A"))
        click("بدء جلسة الحضور")
        click("تفعيل RFID")
        camera("٠٠٠١٢٣٤٥٦٨")
        waitForText("علي محمد")
        camera("S10000004")
        compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "لا يمكن إضافة طالب من مرحلة مختلفة" }
        assertTrue(!hasTextNow("حسين عباس"))
    }

    @Test
    fun bothSectionsOfATwoSectionLectureArePresent() {
        // The schedule joins a lecture's sections with "،" (section_name "A، B").
        open(lecture("1", 1, "A، B"))
        click("بدء جلسة الحضور")
        waitForText("الجلسة نشطة")
        camera("S10000001")
        camera("S10000003")
        waitForText("زينب كاظم")
        assertEquals(2, compose.onAllNodesWithText("حاضر").fetchSemanticsNodes().size)
        assertFalse(hasTextNow("شعبة أخرى"))
        click("شاشة العرض")
        waitForText("الحاضرون: 2")
        assertFalse(hasTextNow("شعبة أخرى"))
        compose.waitUntil(10_000) {
            runBlocking { entryPoint().attendanceDatabaseManager().getAllSessions().first() }.firstOrNull()?.getSectionNames() == listOf("A", "B")
        }
    }

    @Test
    fun latecomersAfterTheEndAreMarkedLate() {
        open(lecture("2", 2, "A"))
        click("بدء جلسة الحضور")
        camera("S10000001")
        waitForText("سارة حسن")
        click("إنهاء الجلسة")
        click("بدء جلسة حضور المتأخرين")
        waitForText("وضع المتأخرين")
        // The end's writes are done (the reminder goes once the Room session is ended).
        compose.waitUntil(10_000) { reminder() == WorkInfo.State.CANCELLED }
        camera("S10000002")
        waitForText("متأخر")
        // Stored as late: in the file's latecomers part, and in the Room session the upload sends.
        compose.waitUntil(10_000) { compose.waitForIdle(); file("2").readText().substringAfter("الطلاب المضافين بعد انتهاء الجلسة", "").contains("علي محمد") }
        entryPoint().attendanceUploadManager().checkOnAppResume()
        compose.waitUntil(10_000) { synchronized(server) { server.arr("uploaded_sessions").size() } > 0 }
        val notes = synchronized(server) { server.arr("uploaded_sessions")[0].asJsonObject.getAsJsonArray("students") }
            .associate { it.asJsonObject.str("barcode") to it.asJsonObject.str("note") }
        assertEquals(mapOf("S10000001" to "", "S10000002" to "متأخر"), notes)
        // A student already recorded is not added again.
        camera("S10000001")
        waitForText("الطالب مسجل مسبقاً")
    }

    @Test
    fun anEndedSessionAndItsLatecomerUploadFromTheLecturesCard() {
        ScheduleTest.goOnline()
        signIn("teacher", "teach123")
        waitForText("الجلسات")
        // The schedule tab's screen; it and its lectures' attendance view get the same view models as these.
        lateinit var schedule: ScheduleViewModel
        compose.runOnUiThread { compose.activity.setContent { vm = hiltViewModel(); schedule = hiltViewModel(); ScheduleScreen() } }
        waitForText("الأحد")
        compose.onAllNodesWithText("الأحد").onLast().performClick()
        waitForText("CS101", substring = true)
        // The attendance view takes the students the schedule has when it opens.
        compose.waitUntil(20_000) { compose.waitForIdle(); schedule.students.value.isNotEmpty() }
        compose.onNode(hasText("الحضور") and hasClickAction()).performClick()
        waitForText("لم تبدأ الجلسة")
        settle()
        click("بدء جلسة الحضور")
        camera("S10000001")
        // The session's Room row and the start it has while active.
        val stored = { runBlocking { entryPoint().attendanceDatabaseManager().getAllSessions().first() }.singleOrNull { it.scheduleId == "1" } }
        compose.waitUntil(10_000) { stored() != null }
        val start = stored()!!.startTime
        // The lecture is opened again from its card while the session runs; the second student is recorded there.
        settle()
        compose.onNodeWithContentDescription("رجوع").performClick()
        waitForText("الجلسة نشطة")
        compose.onNode(hasText("الحضور") and hasClickAction()).performClick()
        waitForText("حاضر")
        settle()
        camera("S10000003")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("حاضر").fetchSemanticsNodes().size == 2 }
        settle()
        // The save that the end starts reaches the repository after the end's own state change, as on a busy device.
        val writeLock = AttendanceRepository::class.java.getDeclaredField("writeLock").apply { isAccessible = true }.get(repository()) as kotlinx.coroutines.sync.Mutex
        runBlocking { writeLock.lock() }
        click("إنهاء الجلسة")
        writeLock.unlock()
        waitForText("الجلسة منتهية")
        compose.waitUntil(10_000) { reminder() == WorkInfo.State.CANCELLED }
        compose.onNodeWithContentDescription("رجوع").performClick()
        waitForText("الحضور غير مرفوع")
        // The end's save, done after the end, leaves the session ended with its end time.
        assertNotNull(repository().loadSessionEndTime("1"))
        // Back reloads the day's cards: the latecomers button is there at once; a latecomer, then the card's button sends the session.
        click("المتأخرين")
        waitForText("وضع المتأخرين")
        settle()
        camera("S10000002")
        compose.waitUntil(10_000) { compose.waitForIdle(); file("1").readText().substringAfter("الطلاب المضافين بعد انتهاء الجلسة", "").contains("علي محمد") }
        compose.onNodeWithContentDescription("رجوع").performClick()
        waitForText("الحضور غير مرفوع")
        compose.onNodeWithContentDescription("رفع الحضور").performClick()
        waitForText("تم رفع الحضور")
        val uploaded = synchronized(server) { server.arr("uploaded_sessions").single().asJsonObject }
        assertTrue(uploaded["is_ended"].asBoolean)
        val notes = uploaded.getAsJsonArray("students").associate { it.asJsonObject.str("barcode") to it.asJsonObject.str("note") }
        assertEquals(mapOf("S10000001" to "", "S10000003" to "", "S10000002" to "متأخر"), notes)
        // The ended session keeps the start it had while active, before its end, and the upload sends that start.
        val ended = stored()!!
        assertEquals(start, ended.startTime)
        assertTrue(ended.startTime < ended.endTime!!)
        assertEquals(java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date(start)), uploaded.str("start_time"))
    }

    @Test
    fun aSaveThatComesAfterTheEndKeepsTheSessionEnded() {
        val item = lecture("2", 2, "A")
        open(item)
        click("بدء جلسة الحضور")
        camera("S10000001")
        waitForText("سارة حسن")
        // Ending saves, writes the end note and ends the Room session on separate coroutines; here the end comes first.
        val repo = repository()
        runBlocking {
            repo.endSession(item.id, java.util.Date())
            repo.saveAttendanceData(item, vm.attendanceState.value.studentAttendances.filter { it.isPresent })
        }
        assertEquals(listOf("2"), runBlocking { entryPoint().attendanceDatabaseManager().getAllEndedSessions().first() }.map { it.scheduleId })
    }
}

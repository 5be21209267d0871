/*
 * Tests the exam-attendance screen. A teacher opens an exam, switches to HID scanner mode and
 * records students in three ways: simulated key input, the manual list and the camera view. The
 * server's exam_attendance array shows what was recorded. View-model timers run on the main
 * looper, whose clock moves only when told, so every wait goes through await, which advances the
 * looper by the wall-clock time since its last poll. The offline test makes RECORD_ATTENDANCE
 * fail, checks for the local-queue sync button, restores the routes and runs
 * ExamAttendanceSyncWorker directly.
 */
package com.draretec.colleges

import android.Manifest
import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.withKeyDown
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.manager.ExamAttendanceSyncWorker
import com.draretec.colleges.stub.examRoutes
import com.draretec.colleges.stub.str
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class ExamAttendanceTest : AppTest() {
    // Routes a test replaced are put back before the next one.
    override fun prepareServer(testName: String) = examRoutes(server)

    /**
     * Wall-clock time of the last looper advance; it starts when the instance is created.
     */
    private var lastTick = System.currentTimeMillis()
    /** Waits while the app's clock keeps pace with the wall clock (view-model timers run on the main looper, whose clock moves only when told). */
    private fun await(condition: () -> Boolean) = compose.waitUntil(20_000) {
        val now = System.currentTimeMillis()
        // For example, polls 30 ms apart move the looper 30 ms each time, so a 100 ms timer fires
        // once about 100 ms of real time has passed.
        ShadowLooper.idleMainLooper(now - lastTick, TimeUnit.MILLISECONDS)
        lastTick = now
        condition()
    }
    private fun awaitText(text: String, substring: Boolean = false) = await { hasTextNow(text, substring) }

    /**
     * Barcodes in the order the server stored them, read under the server's lock.
     */
    private fun recorded() = synchronized(server) { server.arr("exam_attendance").map { it.asJsonObject.str("barcode") } }

    /**
     * Ends in HID scanner mode and waits for idle, so a focused input is ready for scan.
     */
    private fun openExamAttendance() {
        signIn("teacher", "teach123")
        openTab("الامتحانات")
        awaitText("اختبار البرمجة القصير")
        compose.onNodeWithContentDescription("حضور الامتحانات").performClick()
        awaitText("اختبار البرمجة القصير")
        compose.onNodeWithText("اختبار البرمجة القصير").performClick()
        awaitText("الحاضرون: 0")
        compose.onNodeWithText("ماسح HID").performClick()
        compose.waitForIdle()
    }

    /** Types [code] and Enter as a HID scanner does, key after key (a capital letter with Shift held). */
    @OptIn(ExperimentalTestApi::class)
    private fun scan(code: String, enter: Boolean = true) = compose.onNode(isFocused()).performKeyInput {
        code.forEach { c ->
            val key = Key(if (c.isDigit()) KeyEvent.KEYCODE_0 + (c - '0') else KeyEvent.KEYCODE_A + (c.lowercaseChar() - 'a'))
            if (c.isUpperCase()) withKeyDown(Key.ShiftLeft) { pressKey(key) } else pressKey(key)
        }
        // Enter ends the scan; without it the typed code is left pending.
        if (enter) pressKey(Key.Enter)
    }

    /** The server's students, cached on the device as the app caches them: a StudentsResponse, or the bare list. */
    private fun cacheStudents(bareList: Boolean) = runBlocking {
        // Each student is reduced to id, name and barcode.
        val list = server.arr("students").map { s -> s.asJsonObject.let { mapOf("id" to it.str("id"), "name" to it.str("name"), "barcode" to it.str("barcode")) } }
        // With bareList the list is saved as-is; otherwise it is wrapped with success and data.
        PreferencesManager(compose.activity.applicationContext).saveStudentsData(server.gson.toJson(if (bareList) list else mapOf("success" to true, "data" to list)))
    }

    private fun recordByHand(name: String, bareList: Boolean = false) {
        // The cache is filled first, so the manual list has names to show.
        cacheStudents(bareList)
        compose.onNodeWithText("تسجيل يدوي").performClick()
        awaitText(name)
        compose.onNodeWithText(name).performClick()
    }

    @Test
    fun staffRecordStudentsByScannerAndByHand() {
        openExamAttendance()
        scan("s10000002")
        // The lowercase scan is stored in uppercase.
        await { recorded() == listOf("S10000002") }
        scan("s10000003")
        await { recorded().size == 2 }
        // A code not in the barcode format is rejected.
        scan("x123")
        awaitText("الباركود غير صحيح", substring = true)
        // A second scan of the same student is reported as already recorded rather than stored
        // twice.
        scan("s10000002")
        awaitText("مسجل مسبقاً", substring = true)
        recordByHand("حسين عباس")
        await { recorded().size == 3 }
        awaitText("الحاضرون: 3")
    }

    @Test
    fun manualEntryListsTheStudentsCachedAsABareList() {
        openExamAttendance()
        recordByHand("زينب كاظم", bareList = true)
        await { recorded() == listOf("S10000003") }
    }

    @Test
    fun capitalLettersTypedWithShiftAreRecorded() {
        openExamAttendance()
        scan("S10000002")
        await { recorded() == listOf("S10000002") }
    }

    @Test
    fun cameraScannerOpensAndCloses() {
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        openExamAttendance()
        compose.onNodeWithText("مسح بالكاميرا").performClick()
        awaitCameraStart()
        assertTrue(cameraShown())
        // The button with this description closes the camera view.
        compose.onNodeWithContentDescription("مسح").performClick()
        compose.waitForIdle()
        assertFalse(cameraShown())
    }

    @Test
    fun offlineRecordsQueueAndTheWorkerSyncsThem() {
        openExamAttendance()
        // A scan the server refuses is shown as refused and not queued, with the network up for the retry.
        ScheduleTest.goOnline()
        cacheStudents(bareList = false)
        // The server answers the record call with this failure message.
        server.route("RECORD_ATTENDANCE") { server.fail("Attendance already recorded") }
        scan("S10000002")
        awaitText("Attendance already recorded", substring = true)
        // No sync button means nothing was queued.
        compose.onNodeWithContentDescription("مزامنة").assertDoesNotExist()
        // A 503 makes the next record fall back to local storage.
        server.route("RECORD_ATTENDANCE") { server.fail("الخادم متوقف", 503) }
        recordByHand("سارة حسن")
        awaitText("تم الحفظ محلياً (بدون إنترنت)", substring = true)
        compose.onNodeWithContentDescription("مزامنة").assertExists()
        // Restores the normal routes so the worker's upload succeeds.
        examRoutes(server)
        val worker = TestListenableWorkerBuilder<ExamAttendanceSyncWorker>(compose.activity.applicationContext).build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        // Only the queued manual record reaches the server; the refused scan does not.
        assertEquals(listOf("S10000001"), recorded())
    }

    @Test
    fun slowKeysAreNotAScanAndBarcodesNeedTheirFormat() {
        openExamAttendance()
        // A gap over 100 ms between keys drops what came before: only "0003" is left.
        scan("s1000", enter = false)
        // Thread.sleep lets wall time pass, and SystemClock.sleep moves Robolectric's clock by the
        // same 150 ms, so the gap is over 100 ms on both clocks.
        Thread.sleep(150)
        SystemClock.sleep(150)
        scan("0003")
        awaitText("الباركود غير صحيح", substring = true)
        // This code is the same length as a valid one but ends in a letter, so it is rejected too.
        scan("s1234567x")
        awaitText("الباركود غير صحيح", substring = true)
        // No rejected input may reach the server.
        assertEquals(emptyList<String>(), recorded())
    }
}

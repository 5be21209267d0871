/*
 * Exercises the leave-requests screen as a head of department: adding leaves through the sheet and
 * its date dialogs, auto-approval, approving and rejecting, editing and deleting, offline queueing
 * sent later by the sync worker, and filtering. Each test checks the server's stored leaves
 * through leave and leaveOf and the screen through waitForText. addLeave depends on pickDate,
 * which drives the platform DatePickerDialog found through ShadowDialog and then idles the main
 * looper so the picked date reaches the sheet. The last test calls the date callbacks directly to
 * pin their ordering rule.
 */
package com.draretec.colleges

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.draretec.colleges.data.manager.SyncLeavesWorker
import com.draretec.colleges.stub.leavesRoutes
import com.draretec.colleges.stub.str
import com.draretec.colleges.ui.screens.leaves.onEndPicked
import com.draretec.colleges.ui.screens.leaves.onStartPicked
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

// A tall screen, so the whole list is composed at once.
@Config(qualifiers = "w400dp-h2000dp")
class LeavesTest : AppTest() {
    // Routes a test replaced are put back before the next one.
    override fun prepareServer(testName: String) = leavesRoutes(server)

    /**
     * First server leave with this id, or null once deleted.
     */
    private fun leave(id: String) = server.arr("leaves").map { it.asJsonObject }.firstOrNull { it.str("id") == id }
    /**
     * First leave for the student, null while none was stored.
     */
    private fun leaveOf(studentId: String) = server.arr("leaves").map { it.asJsonObject }.firstOrNull { it.str("student_id") == studentId }

    private fun openLeaves() {
        signIn("hod", "hod123")
        openTab("الإجازات")
        waitForText("علي محمد")
    }

    private fun pickDate(day: Int) {
        // Clicks the first node with this label both times addLeave calls it, so the second call
        // relies on the picked start field no longer showing it.
        compose.onAllNodesWithText("اختر")[0].performScrollTo().performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so 11 is December: day 20 gives 2026-12-20, as
        // headOfDepartmentAddsLeave asserts.
        dialog.updateDate(2026, 11, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the dialog's posted callback so the chosen date lands in the sheet's state.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Adds a leave for سارة حسن through the sheet. */
    private fun addLeave(type: String) {
        compose.onNodeWithContentDescription("إضافة إجازة").performClick()
        waitForText("تقديم طلب إجازة جديد")
        compose.onNodeWithText("اختر الطالب").performClick()
        waitForText("سارة حسن")
        compose.onNodeWithText("سارة حسن").performClick()
        compose.onNodeWithText(type).performClick()
        pickDate(20)
        pickDate(22)
        // The send button can sit below the fold of the sheet, hence the scroll.
        compose.onNodeWithText("إرسال الطلب").performScrollTo().performClick()
    }

    @Test
    fun headOfDepartmentAddsLeave() {
        openLeaves()
        addLeave("شخصية")
        // Student 101 is the one addLeave picks; waits for the server to store the leave.
        compose.waitUntil(20_000) { leaveOf("101") != null }
        val added = leaveOf("101")!!
        assertEquals("personal", added.str("leave_type"))
        assertEquals("2026-12-20", added.str("start_date"))
        assertEquals("pending", added.str("status"))
        waitForText("سارة حسن")
        // Rows show the type, then start ← end.
        waitForText("شخصية • 2026-12-20 ← 2026-12-22")
    }

    @Test
    fun autoApproveSwitchApprovesNewLeaves() {
        openLeaves()
        waitForText("الموافقة التلقائية")
        // The switch turns on once the server has stored the setting (the node query lets the main looper run).
        fun on() = compose.onAllNodes(isToggleable() and isOn()).fetchSemanticsNodes().isNotEmpty()
        // A load of the setting still under way at the click can answer the old value after it: click again.
        repeat(3) { if (!on()) compose.onNode(isToggleable()).performClick(); runCatching { compose.waitUntil(5_000) { on() } } }
        compose.waitUntil(20_000) { on() }
        // The server stored the setting as true under key "1".
        assertEquals(true, server.obj("leave_auto_approve").get("1")?.asBoolean)
        addLeave("شخصية")
        compose.waitUntil(20_000) { leaveOf("101") != null }
        // With the switch on, a new leave is stored already approved.
        assertEquals("approved", leaveOf("101")!!.str("status"))
    }

    @Test
    fun approveOneAndRejectOneWithReason() {
        openLeaves()
        compose.onAllNodesWithText("موافقة")[0].performClick() // حسين عباس, the newest
        compose.waitUntil(20_000) { leave("3")?.str("status") == "approved" }
        // Waits until one approve button remains, so the single reject lookup below is
        // unambiguous.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("موافقة").fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("رفض").performClick()
        compose.onNode(hasText("سبب الرفض") and hasSetTextAction()).performTextInput("لا يوجد تقرير")
        compose.onNodeWithText("تأكيد الرفض").performClick()
        // The rejection and its typed reason are stored on leave 1.
        compose.waitUntil(20_000) { leave("1")?.str("status") == "rejected" }
        assertEquals("لا يوجد تقرير", leave("1")!!.str("rejection_reason"))
        waitForText("سبب الرفض: لا يوجد تقرير")
    }

    @Test
    fun editAndDeleteLeave() {
        openLeaves()
        compose.onAllNodesWithContentDescription("تعديل")[2].performClick() // زينب كاظم, the oldest
        waitForText("تعديل الإجازة")
        // onLast because this text appears on more than one node.
        compose.onAllNodesWithText("طارئة").onLast().performClick()
        compose.onNodeWithText("حفظ").performClick()
        compose.waitUntil(20_000) { leave("2")?.str("leave_type") == "emergency" }
        waitForText("طارئة • 2026-11-20 ← 2026-11-21")
        // The first delete button removes leave 3, whose row must then disappear.
        compose.onAllNodesWithContentDescription("حذف")[0].performClick()
        compose.waitUntil(20_000) { leave("3") == null }
        compose.waitUntil(20_000) { !hasTextNow("حسين عباس") }
    }

    @Test
    fun offlineLeaveIsQueuedAndSentByWorker() {
        openLeaves()
        // Every leaves call fails with 503, so the new leave stays local and marked waiting for
        // sync.
        server.route("LEAVES") { server.fail("الخادم متوقف", 503) }
        addLeave("مرضية")
        waitForText("بانتظار المزامنة")
        waitForText("سارة حسن")
        // Nothing reached the server while it was down.
        assertEquals(null, leaveOf("101"))
        leavesRoutes(server)
        val worker = TestListenableWorkerBuilder<SyncLeavesWorker>(ApplicationProvider.getApplicationContext()).build()
        // Runs the worker's doWork directly instead of through WorkManager and expects success.
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        assertEquals("sick", leaveOf("101")!!.str("leave_type"))
    }

    @Test
    fun statusFilterNarrowsList() {
        openLeaves()
        compose.onNodeWithContentDescription("تصفية").performClick()
        // Index 0 because the filter label can appear more than once.
        compose.onAllNodesWithText("موافق عليها")[0].performClick()
        compose.waitUntil(20_000) { !hasTextNow("علي محمد") }
        assertTrue(hasTextNow("زينب كاظم"))
        // The filter goes to the server as the status parameter, not only on-device.
        assertTrue(server.seen.any { it.action == "get_leaves" && it.param("status") == "approved" })
    }

    @Test
    fun datesKeepEndNotBeforeStart() {
        val start = mutableStateOf("")
        val end = mutableStateOf("")
        // Start 12-10, then end 12-08 is refused and end stays empty; end 12-12 is kept; moving
        // start to 12-15 clears that end.
        onStartPicked("2026-12-10", start, end)
        onEndPicked("2026-12-08", start, end)
        assertEquals("", end.value)
        onEndPicked("2026-12-12", start, end)
        assertEquals("2026-12-12", end.value)
        onStartPicked("2026-12-15", start, end)
        assertEquals("", end.value)
    }
}

/*
 * Exercises the sessions tab against the fake server's JSON state. The private helpers read
 * closed_sessions under the server's lock and count nodes on screen without waiting; until polls
 * them and fails after 20 seconds. Each test signs in, usually as the teacher, opens the tab and
 * acts through the UI. It then waits until the server record and the screen agree. The seeded
 * sessions come newest first as 503, 502, 501, and 503 and 501 share course 1.
 */
package com.draretec.colleges

import android.app.DatePickerDialog
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The sessions tab and staff statistics, signed in as the seeded teacher unless said otherwise. */
@Config(qualifiers = "w480dp-h2400dp") // tall enough that every seeded session card is composed
class SessionsTest : AppTest() {
    /** Read under the server's lock, which its request handling holds while it changes the state. */
    private fun session(id: Int): JsonObject? = synchronized(server) {
        // Returns null when no closed session has the id, which the delete test relies on.
        server.state.getAsJsonArray("closed_sessions").map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }
    }

    /**
     * Calls session while already holding the same lock, which works because JVM monitors are
     * reentrant. The result is null if the session or the student is missing.
     */
    private fun status(sessionId: Int, studentId: Int) = synchronized(server) {
        session(sessionId)?.getAsJsonArray("attendance")?.map { it.asJsonObject }
            ?.firstOrNull { it["student_id"].asInt == studentId }?.get("status")?.asString
    }

    /**
     * Reads the current node count at once, so it belongs inside until or after a wait.
     */
    private fun count(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().size

    private fun until(condition: () -> Boolean) = compose.waitUntil(20_000) { condition() }

    /** Signs in, opens the sessions tab and waits for the seeded sessions (newest first: 503, 502, 501). */
    private fun openSessions(user: String = "teacher", password: String = "teach123") {
        signIn(user, password)
        openTab("الجلسات")
        waitForText("الرياضيات")
    }

    /** Opens the attendance dialog of session 501 (the second card titled with course 1). */
    private fun openSession501() {
        openSessions()
        // Index 1 relies on the newest-first order, in which 503 is the first card of this course.
        compose.onAllNodesWithText("البرمجة المهيكلة")[1].performClick()
        waitForText("حضور الجلسة")
        waitForText("علي محمد")
    }

    @Test
    fun listsClosedSessionsAndSearches() {
        openSessions()
        assertEquals(2, count("البرمجة المهيكلة"))
        compose.onNode(hasSetTextAction()).performTextInput("الرياضيات")
        until { count("البرمجة المهيكلة") == 0 }
        assertEquals(1, count("الطلاب: 3")) // session 502 only
    }

    @Test
    fun marksPresentStudentAbsent() {
        openSession501()
        // Only one node has this action, so a single student is present. Afterwards the absent
        // label is expected twice: once for the newly marked student and once for a student
        // already absent.
        compose.onNodeWithContentDescription("تغييب").performClick()
        until { status(501, 101) == "absent" }
        until { count("مغيب") == 2 }
    }

    @Test
    fun addsSelectedStudentToSession() {
        openSession501()
        compose.onNodeWithContentDescription("إضافة طالب").performClick()
        until { hasTextNow("زينب كاظم") }
        assertFalse(hasTextNow("حسين عباس")) // another stage
        compose.onNodeWithText("زينب كاظم").performClick()
        until { hasTextNow("إضافة المحددين (1)") }
        compose.onNodeWithText("إضافة المحددين (1)").performClick()
        // Waits for both the server record, marked present, and the new name in the dialog.
        until { status(501, 103) == "present" && hasTextNow("زينب كاظم") }
    }

    @Test
    fun editsSessionDateKeepingItsTimes() {
        openSessions()
        compose.onAllNodesWithText("تعديل")[0].performClick() // session 503, Monday 2026-12-14
        // The edit form first shows the stored date.
        until { hasTextNow("2026-12-14") }
        compose.onNodeWithContentDescription("اختر التاريخ").performClick()
        until { ShadowDialog.getLatestDialog() is DatePickerDialog }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months start at 0, so 11 is December, and the date moves from the 14th to the
        // 12th.
        picker.updateDate(2026, 11, 12) // Saturday
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        until { hasTextNow("2026-12-12") }
        compose.onNodeWithText("حفظ").performClick()
        // The date changes while 08:30 and 10:00 stay the same, as checked in the server's
        // start_time and end_time.
        until { session(503)!!["start_time"].asString == "2026-12-12 08:30:00" }
        assertEquals("2026-12-12 10:00:00", session(503)!!["end_time"].asString)
        // Monday is 1 … Sunday 7: Saturday is 6 (it was sent as 7, like Sunday).
        assertEquals(6, session(503)!!["weekday"].asInt)
        // The card shows the date as day/month/year.
        until { hasTextNow("12/12/2026", substring = true) }
    }

    @Test
    fun deletesSessionAfterThreeWarnings() {
        openSessions()
        compose.onAllNodesWithText("حذف")[0].performClick() // session 503
        waitForText("تحذير")
        compose.onNodeWithText("متابعة").performClick()
        waitForText("تحذير ثانٍ")
        compose.onNodeWithText("متابعة").performClick()
        waitForText("تأكيد نهائي")
        // Before the third step the session still exists on the server.
        assertTrue(session(503) != null)
        compose.onNodeWithText("حذف نهائي").performClick()
        // Only the final confirmation removes the session, and one course-1 card remains
        // afterwards.
        until { session(503) == null }
        until { count("البرمجة المهيكلة") == 1 }
    }

    @Test
    fun exportsSessionAttendanceAsXlsx() {
        openSession501()
        compose.onNodeWithContentDescription("تصدير الجلسة").performClick()
        waitForText("501.xlsx", substring = true)
        // The export is written under the app's external files directory in final-excel and named
        // by session id.
        val file = File(ApplicationProvider.getApplicationContext<android.content.Context>().getExternalFilesDir(null), "final-excel/501.xlsx")
        // Turns each row into the strings of its cells; use closes the workbook after reading.
        val sheet = XSSFWorkbook(file).use { wb -> wb.getSheetAt(0).map { row -> row.map { it.toString() } } }
        // Three rows: a header and two students, with name and id in the first two columns and the
        // status in the fourth.
        assertEquals(3, sheet.size)
        assertEquals(listOf("سارة حسن", "S10000001"), sheet[1].take(2))
        assertEquals("absent", sheet[2][3])
    }

    @Test
    fun courseStatisticsMatchServerSessions() {
        openSessions()
        compose.onNodeWithContentDescription("الإحصائيات").performClick()
        // Picks four values in order, clicking the first node with each text once it appears.
        listOf("هندسة الحاسوب", "المرحلة الأولى", "A", "البرمجة المهيكلة").forEach {
            waitForText(it)
            compose.onAllNodesWithText(it)[0].performClick()
        }
        // Course 1 in section A: sessions 501 and 503; Sara attended both, Ali one of two.
        val sessions = synchronized(server) {
            server.state.getAsJsonArray("closed_sessions").map { it.asJsonObject }
                .count { it["course_id"].asInt == 1 && it.getAsJsonArray("section_ids").any { s -> s.asInt == 1 } }
        }
        waitForText("إجمالي الجلسات")
        waitForText(sessions.toString())
        // One student's 2 of 2 and the other's 1 of 2 give 3 of 4 attendances, or 75.0%, shown
        // beside 100% and 50%.
        waitForText("75.0%")
        assertTrue(hasTextNow("100%") && hasTextNow("50%"))
    }

    @Test
    fun courseFilterNarrowsTheList() {
        openSessions()
        compose.onNodeWithContentDescription("الفلاتر").performClick()
        waitForText("المادة")
        compose.onNodeWithText("المادة").performClick()
        waitForText("الرياضيات")
        // Clicks the last of the matching nodes, since the course name can appear more than once.
        compose.onAllNodesWithText("الرياضيات").fetchSemanticsNodes().size.let { n ->
            compose.onAllNodesWithText("الرياضيات")[n - 1].performClick()
        }
        until { count("البرمجة المهيكلة") == 0 }
    }

    @Test
    fun lecturerSeesSessionsButCannotDelete() {
        openSessions("lecturer", "lect123")
        // The lecturer role sees edit buttons but no delete button.
        assertEquals(0, compose.onAllNodesWithText("حذف").fetchSemanticsNodes().size)
        assertTrue(compose.onAllNodesWithText("تعديل").fetchSemanticsNodes().isNotEmpty())
    }
}

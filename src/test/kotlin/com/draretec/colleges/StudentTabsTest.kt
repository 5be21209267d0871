/*
 * Drives the student's side of the app through Compose UI tests. A student signs in, and the
 * statistics tab is checked twice: once against the courses the server sends, and once after a
 * start date is set with the platform date picker. The projects tab is checked against the
 * student's teams. A plain test checks statisticsTotals and filterStatistics on hand-built course
 * data.
 */
package com.draretec.colleges

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.draretec.colleges.data.models.CourseStatistics
import com.draretec.colleges.data.models.SessionDetail
import com.draretec.colleges.ui.screens.statistics.filterStatistics
import com.draretec.colleges.ui.screens.statistics.statisticsTotals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.util.GregorianCalendar

/** Scrolls whichever list holds [text] to it (lazy lists compose only what is in view), waiting for it to come. */
internal fun AppTest.showText(text: String, substring: Boolean = false) {
    // Twenty-second deadline. Each pass below retries until a list reaches the text or this time
    // passes.
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        compose.waitForIdle()
        val lists = compose.onAllNodes(hasScrollAction())
        // Tries each scrollable node in turn. runCatching turns a list that lacks the text into a
        // failure so the next list is tried, and the first success ends the wait.
        if ((0 until lists.fetchSemanticsNodes().size).any { i -> runCatching { lists[i].performScrollToNode(hasText(text, substring = substring)) }.isSuccess }) return
        // No list could scroll to it. If the text is already shown or time is up, the outcome is
        // left to waitForText, so the loop cannot run forever.
        if (hasTextNow(text, substring) || System.currentTimeMillis() > end) return waitForText(text, substring, 1)
        Thread.sleep(200)
    }
}

class StudentTabsTest : AppTest() {
    private fun signInStudent() {
        signIn("student", "stud123")
        // Waits for all four tab labels (projects, attendance, statistics, account), so the tab
        // bar is drawn before a test opens a tab.
        listOf("مشاريعي", "الحضور", "إحصائيات", "حسابي").forEach { waitForText(it) }
    }

    @Test
    fun statisticsShowServerCoursesAndFilterByDate() {
        signInStudent()
        openTab("إحصائيات")
        // Both courses must show before filtering, so the later absence can only come from the
        // filter.
        showText("البرمجة المهيكلة")
        showText("الرياضيات")
        compose.onNodeWithContentDescription("فتح الفلاتر").performClick()
        compose.onNodeWithText("من تاريخ").performClick()
        // The date picker is a platform dialog, not a Compose node, so it is reached through
        // Robolectric's latest dialog on the UI thread.
        compose.runOnUiThread {
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            // DatePicker months start at 0, so 10 is the eleventh month, which the filter label
            // checked below shows as 11.
            picker.updateDate(2026, 10, 20)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        compose.onNodeWithText("تطبيق").performClick()
        waitForText("من 2026-11-20", substring = true)
        // The test expects the first course to drop out under this start date while the second
        // stays.
        assertFalse(hasTextNow("البرمجة المهيكلة"))
        showText("الرياضيات")
    }

    @Test
    fun teamGradesShowTheStudentsTeams() {
        signInStudent()
        openTab("مشاريعي")
        showText("فريق النجوم")
        showText("نظام إدارة مكتبة")
        showText("فريق الأرقام")
        assertFalse(hasTextNow("فريق الهياكل"))
    }

    @Test
    fun statisticsTotalsAndDateFilterRules() {
        // Builds a session whose first two fields are both the date. The present flag sets both
        // the status text and the boolean, and expelled marks it separately.
        fun s(date: String, present: Boolean, expelled: Boolean = false) = SessionDetail(date, date, if (present) "present" else "absent", present, "A", expelled, false)
        val stats = listOf(
            CourseStatistics("1", "أ", 3, 2, 1, 1.5, listOf(s("2026-11-01", true), s("2026-11-08", false), s("2026-11-15", true, expelled = true))),
            CourseStatistics("2", "ب", 1, 1, 0, 1.0, listOf(s("2026-12-01", true))))
        // Course أ has three sessions: one present, one absent, and one present but expelled.
        // Course ب has one present session. Six totals are expected over both.
        assertEquals(listOf(3, 1, 4, 1, 1, 0), statisticsTotals(stats))
        // GregorianCalendar months also start at 0. The window covers days 5 to 30 of the eleventh
        // month, so only course أ's second and third sessions fall inside it, and course ب loses
        // its only session.
        val from = GregorianCalendar(2026, 10, 5).time
        val to = GregorianCalendar(2026, 10, 30).time
        // A null course argument applies no course filter, only the date bounds.
        val filtered = filterStatistics(stats, null, from, to)
        assertEquals(listOf("أ"), filtered.map { it.courseName })
        assertEquals(listOf(1, 1, 1, 1, 1, 0), statisticsTotals(filtered))
        // A course name with null dates keeps just that course and applies no date bound.
        assertEquals(listOf("ب"), filterStatistics(stats, "ب", null, null).map { it.courseName })
    }
}

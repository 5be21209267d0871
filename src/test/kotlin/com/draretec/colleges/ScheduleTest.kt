package com.draretec.colleges

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ScheduleTest : AppTest() {

    override fun prepareServer(testName: String) {
        // A finished lecture (its session uploaded) on Sunday, for the completed-items rule.
        if (testName == "completedLecturesShowOnlyWhenAsked") {
            server.arr("schedule")[1].asJsonObject.apply { addProperty("weekday", 1); addProperty("is_done", true) }
        }
    }

    private fun openSchedule(user: String = "teacher", password: String = "teach123") {
        signIn(user, password)
        openTab("الجدول")
        waitForText("الجدول الدراسي")
    }

    private fun pickDay(day: String) {
        compose.onAllNodesWithText(day).fetchSemanticsNodes().let { compose.onAllNodesWithText(day)[it.size - 1].performClick() }
        compose.waitForIdle()
    }

    /** The header's icon-only buttons, in order: create (local tab only), restore, backup, completed toggle. */
    private fun headerButton(index: Int) = compose.onAllNodes(unlabeledButton)[index]

    @Test
    fun teacherSeesTheServerLecturesOfADay() {
        openSchedule()
        pickDay("الأحد")
        waitForText("CS101", substring = true)
        assertFalse(hasTextNow("MA101", substring = true))
        pickDay("الثلاثاء")
        waitForText("MA101", substring = true)
        assertFalse(hasTextNow("CS101", substring = true))
        assertTrue(server.seen.any { it.route == "SCHEDULE" && it.param("show_completed") == "0" })
    }

    @Test
    fun filtersByCourse() {
        openSchedule()
        pickDay("الأحد")
        waitForText("CS101", substring = true)
        compose.onNodeWithText("الرياضيات (1)").performClick()
        waitForText("لا توجد محاضرات في هذا اليوم")
        compose.onNodeWithText("الكل").performClick()
        waitForText("CS101", substring = true)
    }

    @Test
    fun createsALocalLectureWithANewBuildingAndRoomThenDeletesIt() {
        openSchedule()
        compose.onNodeWithText("المحاضرات المحلية").performClick()
        waitForText("0 محاضرة محلية")
        headerButton(0).performClick()
        waitForText("إنشاء محاضرة محلية")
        choose("اختر القسم", "هندسة الحاسوب")
        choose("اختر المرحلة", "المرحلة الأولى")
        choose("اختر المادة", "البرمجة المهيكلة (CS101)")
        waitForText("A")
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ToggleableState))[0].performClick()
        compose.onNodeWithContentDescription("إضافة مبنى جديد").performClick()
        compose.onNode(hasText("اسم المبنى") and hasSetTextAction()).performTextInput("مبنى التجارب")
        compose.onNode(hasText("إضافة") and hasClickAction()).performClick()
        waitForText("مبنى التجارب")
        compose.onNodeWithContentDescription("إضافة قاعة جديدة").performClick()
        compose.onNode(hasText("اسم القاعة") and hasSetTextAction()).performTextInput("R7")
        compose.onNode(hasText("إضافة") and hasClickAction()).performClick()
        waitForText("R7")
        compose.onNodeWithText("إنشاء المحاضرة").performClick()
        compose.onNode(hasText("إنشاء") and hasClickAction()).performClick()
        waitForText("1 محاضرة محلية")
        waitForText("القاعة: R7")
        compose.onNodeWithContentDescription("حذف المحاضرة").performClick()
        compose.onNode(hasText("حذف") and hasClickAction()).performClick()
        waitForText("0 محاضرة محلية")
    }

    @Test
    fun completedLecturesShowOnlyWhenAsked() {
        openSchedule()
        pickDay("الأحد")
        waitForText("CS101", substring = true)
        assertFalse(hasTextNow("MA101", substring = true))
        headerButton(2).performClick()
        waitForText("MA101", substring = true)
        assertTrue(server.seen.any { it.route == "SCHEDULE" && it.param("show_completed") == "1" })
    }

    private fun choose(field: String, option: String) {
        compose.onAllNodesWithText(field)[0].performClick()
        waitForText(option)
        compose.onAllNodesWithText(option).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        compose.waitForIdle()
    }

    companion object {
        val unlabeledButton = SemanticsMatcher("icon-only button") { node ->
            val c = node.config
            c.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick) &&
                c.getOrNull(SemanticsProperties.Role) == Role.Button &&
                c.getOrNull(SemanticsProperties.Text).isNullOrEmpty() &&
                c.getOrNull(SemanticsProperties.ContentDescription).isNullOrEmpty() &&
                node.children.all { it.config.getOrNull(SemanticsProperties.Text).isNullOrEmpty() && it.config.getOrNull(SemanticsProperties.ContentDescription).isNullOrEmpty() }
        }
    }
}

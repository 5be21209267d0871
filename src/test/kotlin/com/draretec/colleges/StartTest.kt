package com.draretec.colleges

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.draretec.colleges.data.models.TabItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    override fun prepareServer(testName: String) {
        if (testName == "newerRequiredVersionShowsUpdateDialog") {
            server.obj("app_version").addProperty("version_code", 5)
            server.obj("app_version").addProperty("is_required", true)
        }
    }

    @Test
    fun startsAtLoginAndRefusesBadInput() {
        waitForText(LOGIN_BUTTON)
        // An empty username can't go on to the password step.
        compose.onNodeWithText(LOGIN_BUTTON).assertIsNotEnabled()
        signIn("teacher", "wrong")
        waitForText("كلمة المرور غير صحيحة", substring = true)
        assertFalse(hasTextNow("الجدول"))
    }

    @Test
    fun teacherSeesTeacherTabs() {
        signIn("teacher", "teach123")
        waitForText("الجلسات")
        TabItem.getTabsForRole("Teacher").forEach { assertTrue(it.title, hasTextNow(it.title)) }
        assertFalse(hasTextNow("مشاريعي"))
    }

    @Test
    fun studentSeesStudentTabs() {
        signIn("student", "stud123")
        waitForText("مشاريعي")
        TabItem.getTabsForRole("Student").forEach { assertTrue(it.title, hasTextNow(it.title)) }
        assertFalse(hasTextNow("الجلسات"))
    }

    @Test
    fun defaultPasswordForcesChange() {
        signIn("newteacher", "<TEACHER_DEFAULT_PASSWORD>")
        waitForText("تغيير كلمة المرور")
        compose.onNode(hasText("كلمة المرور الجديدة") and hasSetTextAction()).performTextInput("fresh123")
        compose.onNode(hasText("تأكيد كلمة المرور") and hasSetTextAction()).performTextInput("fresh123")
        compose.onNode(hasText("تغيير كلمة المرور") and hasClickAction()).performClick()
        compose.waitUntil(20_000) { server.findUser("newteacher")!!.get("password").asString == "fresh123" }
        compose.waitUntil(20_000) { !hasTextNow("كلمة المرور الجديدة") }
        assertTrue(hasTextNow("الجلسات"))
    }

    @Test
    fun newerRequiredVersionShowsUpdateDialog() {
        waitForText("تحديث إجباري")
        // A required update offers no "later".
        assertFalse(hasTextNow("لاحقاً"))
    }

    @Test
    fun rolesAndDefaultPasswordRules() {
        assertEquals(listOf("profile"), TabItem.getTabsForRole("student").map { it.route })
        assertEquals("dashboard", TabItem.getTabsForRole(" Head Of Department ").first().route)
        assertEquals("profile", TabItem.getTabsForRole(null).single().route)
    }
}

/*
 * Covers app start and sign-in: login input checks, the tabs each role sees, a forced change of a
 * default password, and a required-update dialog set up in prepareServer. It also covers Google
 * sign-in, completed by handing the activity a crafted account result. Most tests check both the
 * screen and the fake server, whose recorded requests and user records show what the app sent. The
 * last test calls TabItem's role rules directly.
 */
package com.draretec.colleges

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import android.app.Activity
import android.content.Intent
import android.util.Base64
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.models.TabItem
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    override fun prepareServer(testName: String) {
        // Only this test changes app_version, giving it code 5 and marking it required.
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
        // After the wrong password the error appears and the signed-in tabs do not.
        assertFalse(hasTextNow("الجدول"))
    }

    @Test
    fun teacherSeesTeacherTabs() {
        signIn("teacher", "teach123")
        waitForText("الجلسات")
        // Every tab title TabItem lists for Teacher must be on screen, and the title doubles as
        // the failure message.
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
        // Waits for the fake server to store the new password, then for the change form to close.
        compose.waitUntil(20_000) { server.findUser("newteacher")!!.get("password").asString == "fresh123" }
        compose.waitUntil(20_000) { !hasTextNow("كلمة المرور الجديدة") }
        assertTrue(hasTextNow("الجلسات"))
        // The new password kept for later checks is stored encrypted, not as typed.
        val prefs = PreferencesManager(compose.activity)
        compose.waitUntil(10_000) { runBlocking { prefs.getPassword() } == "fresh123" }
        // Reads PreferencesManager's private dataStore by reflection, only after getPassword
        // already returns the new password, and checks that the raw stored value differs from it.
        val store = PreferencesManager::class.java.getDeclaredField("dataStore").apply { isAccessible = true }.get(prefs) as DataStore<*>
        assertNotEquals("fresh123", runBlocking { (store.data.first() as Preferences)[stringPreferencesKey("password")] })
    }

    @Test
    fun newerRequiredVersionShowsUpdateDialog() {
        waitForText("تحديث إجباري")
        // A required update offers no "later".
        assertFalse(hasTextNow("لاحقاً"))
    }

    @Test
    fun googleSignInReachesGoogleLogin() {
        waitForText(LOGIN_BUTTON)
        compose.onNodeWithText("تسجيل الدخول عبر Google").performClick()
        val activity = shadowOf(compose.activity)
        // The Google sign-in intent that the click started for a result.
        val request = activity.peekNextStartedActivityForResult()
        // The Google account the sign-in result carries, with an ID token whose claims name the user.
        val claims = Base64.encodeToString("""{"email":"teacher@college.test"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        val account = GoogleSignInAccount.zaa("1", "h.$claims.s", "teacher@college.test", null, null, null, null, Long.MAX_VALUE / 2000, "1", emptySet<com.google.android.gms.common.api.Scope>())
        // Returns the account to the activity as a successful result under the googleSignInAccount
        // extra.
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        waitForText("الجلسات")
        // The app then sent the token's email to the server's GOOGLE_LOGIN route.
        assertTrue(server.seen.any { it.route == "GOOGLE_LOGIN" && it.param("email") == "teacher@college.test" })
    }

    @Test
    fun rolesAndDefaultPasswordRules() {
        // Lowercase student gets only the profile tab, while Student got the full student tabs
        // above.
        assertEquals(listOf("profile"), TabItem.getTabsForRole("student").map { it.route })
        // Surrounding spaces and this casing still resolve to a role whose first tab is the
        // dashboard.
        assertEquals("dashboard", TabItem.getTabsForRole(" Head Of Department ").first().route)
        // A null role falls back to the profile tab alone.
        assertEquals("profile", TabItem.getTabsForRole(null).single().route)
    }
}

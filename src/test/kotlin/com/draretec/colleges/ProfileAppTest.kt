/*
 * Drives the profile tab against the server: the ID card and its barcode, editing a field,
 * uploading a photo through picker and crop results, changing the password with strength and match
 * feedback, a teacher's student list, the about dialog and logout. openProfile signs in and waits
 * for the user's name read from server data, so the profile has loaded before a test acts. click
 * and clickInDialog wait for their text and then target clickable nodes, the latter only inside a
 * dialog, which matters where a row and its dialog's confirm button share a label. Each change is
 * confirmed by reading the stored user back through findUser.
 */
package com.draretec.colleges

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import com.draretec.colleges.data.models.ProfileData
import com.draretec.colleges.stub.str
import com.draretec.colleges.ui.screens.profile.isProfileComplete
import com.draretec.colleges.ui.screens.profile.passwordStrength
import com.draretec.colleges.ui.screens.profile.profileCompletion
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class ProfileAppTest : AppTest() {
    private fun openProfile(username: String, password: String) {
        signIn(username, password)
        openTab("حسابي")
        // !! fails the test if the user or its name is missing.
        waitForText(server.findUser(username)!!.str("name")!!)
    }

    private fun click(text: String, substring: Boolean = false) {
        waitForText(text, substring)
        // Takes the last clickable match when several carry the text.
        compose.onAllNodes(hasText(text, substring = substring) and hasClickAction()).onLast().performClick()
    }

    private fun clickInDialog(text: String) {
        waitForText(text)
        // Only a node inside a dialog matches, keeping the row that opened the dialog out.
        compose.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
    }

    private fun scrollTo(text: String, substring: Boolean = false) = showText(text, substring)

    @Test
    fun studentSeesIdCardWithBarcode() {
        openProfile("student", "stud123")
        waitForText("الهوية الجامعية")
        // The barcode image is found by its content description.
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("Barcode")).fetchSemanticsNodes().isNotEmpty() }
        waitForText("student@college.test")
        scrollTo("مخالفات الزي")
    }

    @Test
    fun aBarcodeInArabicIndicDigitsShowsWithoutAnImage() {
        // Code 128 has no code for these digits: the card is drawn without its barcode.
        server.findUser("student")!!.addProperty("barcode", "S١٠٠٠٠٠٠١")
        openProfile("student", "stud123")
        waitForText("الهوية الجامعية")
        waitForText("student@college.test")
        // No barcode node at all, while the rest of the card still shows.
        assertTrue(compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("Barcode")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun editedFieldIsShownAfterReload() {
        openProfile("student", "stud123")
        scrollTo("المعلومات الشخصية")
        compose.onNodeWithContentDescription("تعديل").performClick()
        waitForText("تعديل الملف الشخصي")
        compose.onNode(hasText("بوت التليجرام") and hasSetTextAction()).performTextInput("@sara_bot")
        compose.onNodeWithText("حفظ").performClick()
        // The new value must reach the server before the screen is checked.
        compose.waitUntil(20_000) { server.findUser("student")!!.str("telegram") == "@sara_bot" }
        // Only the changed field was sent
        assertEquals(null, server.findUser("student")!!.str("bio"))
        scrollTo("التليجرام")
        waitForText("@sara_bot")
    }

    @Test
    fun uploadedPhotoIsShown() {
        val picked = File(compose.activity.cacheDir, "picked.png").apply {
            // An 8×8 PNG written to the cache serves as the picked image.
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        openProfile("student", "stud123")
        // Granted before the click so picking goes ahead.
        shadowOf(compose.activity).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Invokes the OnClick action of the first matching node directly.
        compose.onAllNodes(hasClickAction() and hasContentDescription("صورة الملف الشخصي الافتراضية"))[0]
            .performSemanticsAction(SemanticsActions.OnClick)
        val activity = shadowOf(compose.activity)
        // Skips the start's permission requests (notifications); the crop intent names its activity, no action
        fun next(): org.robolectric.shadows.ShadowActivity.IntentForResult {
            // Permission requests in the started-for-result queue are popped and discarded and the
            // wait goes on; e.g. a queue of a permission request then the picker yields the
            // picker. An intent without an action also counts as found.
            compose.waitUntil(10_000) { activity.peekNextStartedActivityForResult()?.intent?.let { it.action?.endsWith("REQUEST_PERMISSIONS") != true } == true
                || activity.peekNextStartedActivityForResult()?.let { activity.nextStartedActivityForResult; false } ?: false }
            return activity.nextStartedActivityForResult
        }
        val pick = next()
        // Answers the picker with the file's URI.
        activity.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = next()
        // The crop stand-in hands back the picked image as its output
        activity.receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(picked)))
        // The upload is stored before the photo's image node is expected.
        compose.waitUntil(20_000) { server.findUser("student")!!.str("photo_url") != null }
        compose.waitUntil(20_000) { compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("صورة الملف الشخصي")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun changedPasswordIsStored() {
        openProfile("student", "stud123")
        scrollTo("مخالفات الزي") // the full profile is in: its violations card no longer pushes the row away under the click
        scrollTo("تغيير كلمة المرور")
        click("تغيير كلمة المرور")
        waitForText("كلمة المرور الحالية") // the dialog's window comes after the click settles
        compose.onNode(hasText("كلمة المرور الحالية") and hasSetTextAction()).performTextInput("stud123")
        compose.onNode(hasText("كلمة المرور الجديدة") and hasSetTextAction()).performTextInput("newPass#42")
        // The new password must be rated strong before the confirmation is typed.
        waitForText("قوة كلمة المرور: قوية")
        // One character short, so the pair must show as different.
        compose.onNode(hasText("تأكيد كلمة المرور الجديدة") and hasSetTextAction()).performTextInput("newPass#4")
        waitForText("كلمتا المرور غير متطابقتين")
        // performTextInput appends, so adding "2" makes the pair equal.
        compose.onNode(hasText("تأكيد كلمة المرور الجديدة") and hasSetTextAction()).performTextInput("2")
        waitForText("كلمتا المرور متطابقتان")
        // Scoped to the dialog because the opening row has the same text.
        compose.onNode(hasText("تغيير كلمة المرور") and hasClickAction() and hasAnyAncestor(isDialog())).performScrollTo().performClick()
        compose.waitUntil(20_000) { server.findUser("student")!!.str("password") == "newPass#42" }
        compose.waitUntil(10_000) { !hasTextNow("كلمة المرور الحالية") }
        // Signing in again with the new password proves the change was stored.
        logout()
        openProfile("student", "newPass#42")
    }

    @Test
    fun teacherSeesTheirStudents() {
        openProfile("teacher", "teach123")
        scrollTo("إحصائياتي")
        scrollTo("طلابي", substring = true)
        click("طلابي", substring = true)
        waitForText("علي محمد")
        waitForText("زينب كاظم")
        // The third student is not in this teacher's list.
        assertFalse(hasTextNow("حسين عباس"))
    }

    @Test
    fun aboutDialogOpensWithPrivacyPolicy() {
        openProfile("teacher", "teach123")
        scrollTo("حول التطبيق")
        click("حول التطبيق")
        waitForText("هوية التطبيق")
        scrollTo("سياسة الخصوصية")
        click("سياسة الخصوصية")
        // Done once a second node with this text appears after the click.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("سياسة الخصوصية")).fetchSemanticsNodes().size > 1 }
    }

    private fun logout() {
        scrollTo("تسجيل الخروج")
        click("تسجيل الخروج")
        // The dialog's confirm shares its label with the row just clicked.
        clickInDialog("تسجيل الخروج")
        // Back on the login screen once its username label shows.
        waitForText(USERNAME_LABEL)
    }

    @Test
    fun logoutAsksThenReturnsToLogin() {
        openProfile("teacher", "teach123")
        scrollTo("تسجيل الخروج")
        click("تسجيل الخروج")
        waitForText("هل أنت متأكد من تسجيل الخروج؟")
        clickInDialog("إلغاء")
        // Cancel closes the dialog and keeps the user signed in.
        assertFalse(hasTextNow("هل أنت متأكد من تسجيل الخروج؟"))
        waitForText("حسابي")
        logout()
        compose.waitUntil(10_000) { !hasTextNow("حسابي") }
        // One login screen: Back leaves the app
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        assertTrue(compose.activity.isFinishing)
    }
}

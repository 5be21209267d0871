/*
 * Checks profile helpers as plain functions, with no screen involved: the completion ratio and
 * role-dependent completeness of one sample profile, and the score passwordStrength gives as a
 * password grows and gains a digit and a symbol.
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

class ProfileTest : AppTest() {
    @Test
    fun completionAndPasswordRules() {
        // Every field passed here is set; anything else ProfileData holds keeps its default value.
        val student = ProfileData(id = "1", name = "س", role = "Student", phone = "1", telegram = "t", gender = "male", bio = "b", photo_url = "u")
        // The sample scores five of seven counted parts, about 0.714; the tolerance absorbs
        // floating-point error.
        assertEquals(5.0 / 7, profileCompletion(student), 1e-9)
        // The same data counts as complete for a Teacher but not for a Student, so the
        // completeness rule depends on role.
        assertTrue(isProfileComplete(student.copy(role = "Teacher")))
        assertFalse(isProfileComplete(student))
        // Three lowercase letters score 1; eight characters with a digit score 3, and adding a
        // symbol lifts the score to 4.
        assertEquals(1, passwordStrength("abc"))
        assertEquals(3, passwordStrength("abcdefg1"))
        assertEquals(4, passwordStrength("abcdefg1!"))
    }
}

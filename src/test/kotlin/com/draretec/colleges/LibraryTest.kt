package com.draretec.colleges

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.draretec.colleges.stub.libraryRoutes
import com.draretec.colleges.ui.screens.library.LibraryScreen
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

// A tall screen, so the whole list is composed at once.
@Config(qualifiers = "w400dp-h2000dp")
class LibraryTest : AppTest() {
    override fun prepareServer(testName: String) = libraryRoutes(server)

    @Test
    fun studentSearchesDownloadsAndReadsFile() {
        signIn("student", "stud123")
        openTab("المكتبة")
        waitForText("محاضرة البرمجة الأولى")
        assertTrue(hasTextNow("ملزمة الرياضيات"))
        assertFalse(hasTextNow("شيت هياكل البيانات")) // another stage
        assertFalse(hasTextNow("الجامعة")) // no university chips for a student
        compose.onNode(hasText("ابحث في الملفات") and hasSetTextAction()).performTextInput("ملزمة")
        compose.waitUntil(20_000) { !hasTextNow("محاضرة البرمجة الأولى") }
        compose.onNodeWithText("ملزمة الرياضيات").performClick()
        // The viewer opens on the saved copy; Robolectric has no PdfRenderer, so it shows its load error.
        waitForText("تعذر فتح الملف", substring = true)
        assertTrue(hasTextNow("ملزمة الرياضيات"))
        val saved = File(compose.activity.filesDir, "library/2_math_handout.pdf")
        assertTrue(saved.readBytes().copyOfRange(0, 5).decodeToString() == "%PDF-")
    }
}

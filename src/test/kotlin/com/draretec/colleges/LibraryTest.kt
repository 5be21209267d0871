package com.draretec.colleges

import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.draretec.colleges.stub.libraryRoutes
import com.draretec.colleges.ui.screens.library.LibraryScreen
import com.draretec.colleges.data.repository.LibraryRepository
import com.draretec.colleges.di.NetworkModule
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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

    /** A file load asked for while one runs replaces it, so each step waits until its load has saved the list. */
    private fun thenFilesLoaded(step: () -> Unit) {
        val saved = File(compose.activity.filesDir, "library_files.json").apply { delete() }
        step()
        compose.waitUntil(20_000) {
            // Fetching the nodes first lets the main looper run.
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() && saved.exists()
        }
    }

    @Test
    fun staffNarrowsUniversityDepartmentStageCourse() {
        signIn("teacher", "teach123")
        waitForText("الجدول")
        // No tab of a teacher holds the library; the screen is shown on its own in the signed-in app.
        thenFilesLoaded { compose.activity.setContent { LibraryScreen() } }
        waitForText("جامعة المعقل")
        thenFilesLoaded { compose.onNodeWithText("جامعة المعقل").performClick() }
        waitForText("هندسة الحاسوب")
        thenFilesLoaded { compose.onNodeWithText("هندسة الحاسوب").performClick() }
        waitForText("المرحلة الثانية")
        compose.onNodeWithText("المرحلة الثانية").performClick()
        compose.waitUntil(20_000) { !hasTextNow("محاضرة البرمجة الأولى") && hasTextNow("شيت هياكل البيانات") }
        compose.onNodeWithText("هياكل البيانات").performClick()
        waitForText("شيت هياكل البيانات")
        assertTrue(server.seen.any { it.action == "get_files" && it.param("stage_id") == "2" && it.param("department_id") == "1" })
    }

    @Test
    fun failedDownloadLeavesNoFileAndACompleteOneIsFoundAgain() = runBlocking {
        val context = compose.activity.applicationContext
        val api = NetworkModule.provideApiService(NetworkModule.provideOkHttpClient(NetworkModule.provideCookieJar(context)))
        val repository = LibraryRepository(api, context)
        assertTrue(repository.downloadFileToLocal(server.url("library/files/99/x.pdf"), "x.pdf", "99") {}.isFailure)
        assertFalse(repository.isFileDownloaded("99", "x.pdf"))
        assertTrue(File(context.filesDir, "library").list()!!.isEmpty())
        val saved = repository.downloadFileToLocal(server.url("library/files/2/math_handout.pdf"), "docs/math_handout.pdf", "2") {}.getOrThrow()
        assertEquals(saved, repository.getLocalFile("2", "math_handout.pdf"))
    }
}

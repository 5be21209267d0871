/*
 * Drives the exam flows of the app under Robolectric and checks both the screen and what the
 * server recorded. The flows covered are download, unlock by code or QR, answering, online and
 * queued offline submission, exit violations and the staff views. Helpers stack: openExams signs
 * in and opens the tab, downloadActiveExam adds a validated network and the download click,
 * startActiveExam opens the first question, and submitWhileTheServerIsDown answers both questions
 * against a failing submit route. View-model timers run on the paused main looper, so waits go
 * through await, which advances that looper by the wall-clock time since its last call, shared
 * through lastTick. Clicks that can be lost while a list settles go through clickUntil.
 */
package com.draretec.colleges

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import com.draretec.colleges.data.manager.SecureTimeManager
import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.data.models.ExamType
import com.draretec.colleges.di.DatabaseEntryPoint
import com.draretec.colleges.stub.examRoutes
import com.draretec.colleges.stub.str
import com.draretec.colleges.ui.screens.exams.ExamTakingScreen
import com.draretec.colleges.ui.screens.exams.isExamActive
import com.draretec.colleges.ui.screens.exams.isExamCompleted
import com.draretec.colleges.ui.screens.exams.isExamUpcoming
import com.draretec.colleges.ui.viewmodels.ExamTakingViewModel
import com.draretec.colleges.utils.DateTimeUtils
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.TimeUnit

class ExamsTest : AppTest() {
    // Routes a test replaced are put back before the next one.
    override fun prepareServer(testName: String) = examRoutes(server)

    /**
     * Wall-clock time up to which the main looper has been advanced; it starts when the test
     * instance is made, so the first await hands the looper all the time since then.
     */
    private var lastTick = System.currentTimeMillis()
    /** Waits while the app's clock keeps pace with the wall clock (view-model timers run on the main looper, whose clock moves only when told). */
    private fun await(timeoutMs: Long = 20_000, condition: () -> Boolean) = compose.waitUntil(timeoutMs) {
        val now = System.currentTimeMillis()
        // Each poll idles the looper by exactly the real time since the previous poll, e.g. polls
        // 40 ms apart run 40 ms of looper time, so due timers fire at about real pace.
        ShadowLooper.idleMainLooper(now - lastTick, TimeUnit.MILLISECONDS)
        lastTick = now
        // The condition is read after the looper has run, so it sees state set by timers that just
        // came due.
        condition()
    }
    private fun awaitText(text: String, substring: Boolean = false) = await { hasTextNow(text, substring) }

    /**
     * Looked up anew on every call through the Hilt entry point on the application context, not
     * cached in the test.
     */
    private fun repository() = EntryPointAccessors.fromApplication(compose.activity.applicationContext, DatabaseEntryPoint::class.java).examRepository()

    /** Opens the exam screen with a new view model, as the app does when it starts the exam again. */
    private fun reopenExam(): ExamTakingViewModel {
        lateinit var vm: ExamTakingViewModel
        compose.runOnUiThread {
            // The view model is captured with also during composition, so vm is only assigned once
            // this content has composed.
            compose.activity.setContent { ExamTakingScreen("501", false, onFinish = {}, viewModel = hiltViewModel<ExamTakingViewModel>().also { vm = it }) }
        }
        // Waiting for the first question guarantees composition ran; returning earlier would read
        // the lateinit vm before assignment and throw.
        awaitText("ما ناتج 2 + 3 ؟")
        return vm
    }

    /** Leaves the app for [ms] milliseconds and comes back. */
    private fun leaveApp(ms: Long) {
        val scenario = compose.activityRule.scenario
        // Moving back to STARTED pauses the activity without stopping it, which is what the app
        // sees as leaving.
        scenario.moveToState(Lifecycle.State.STARTED)
        // Thread.sleep lets the next await hand the looper that time, and SystemClock.sleep moves
        // Robolectric's clock; with 0 neither runs, so the exit takes no time.
        if (ms > 0) { Thread.sleep(ms); SystemClock.sleep(ms) }
        scenario.moveToState(Lifecycle.State.RESUMED)
        // Lets the resume callbacks and recomposition finish before the caller checks the screen.
        compose.waitForIdle()
    }

    /**
     * Null while the server has no attempt for this exam and user "2", which the ?. calls in waits
     * tolerate.
     */
    private fun attempt(examId: String) = server.arr("exam_attempts").map { it.asJsonObject }
        .firstOrNull { it.str("exam_id") == examId && it.str("user_id") == "2" }

    private fun openExams(user: String, password: String) {
        signIn(user, password)
        openTab("الامتحانات")
        awaitText("اختبار البرمجة القصير")
    }

    /** Clicks [text] until [done] holds: a click can be lost while the list is still settling. */
    private fun clickUntil(text: String, done: () -> Boolean) {
        // At most four rounds; a round returns as soon as done holds, otherwise clicks the first
        // enabled match and gives done five seconds, swallowing that timeout.
        repeat(4) {
            if (done()) return
            await { compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() || done() }
            // done is checked again because the wait above may have ended on it; an extra click
            // could move the screen past the wanted state. Scroll failures are ignored for nodes
            // outside a scrollable.
            if (!done()) compose.onAllNodes(hasText(text) and isEnabled())[0].apply { runCatching { performScrollTo() } }.performClick()
            runCatching { await(5_000, done) }
        }
        // After four rounds, a last wait with the 20-second default fails the test if done never
        // held.
        await(condition = done)
    }

    /** Picks an answer until the Next or Submit button it unlocks is enabled (a click can be lost as the question settles). */
    private fun answer(text: String) = clickUntil(text) { compose.onAllNodes((hasText("Next") or hasText("Submit")) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }

    /** Signs in as the student and downloads the active exam. */
    private fun downloadActiveExam() {
        openExams("student", "stud123")
        // Set after the list has loaded and before the download click.
        validatedNetwork()
        clickUntil("تحميل الامتحان") { hasTextNow("بدء الامتحان") }
    }

    /** Downloads the active exam and opens it at its first question. */
    private fun startActiveExam() {
        downloadActiveExam()
        clickUntil("بدء الامتحان") { hasTextNow("ما ناتج 2 + 3 ؟") }
    }

    /** Robolectric's network reports no validated internet; the exam unlock asks for one. */
    private fun validatedNetwork() {
        val cm = compose.activity.getSystemService(ConnectivityManager::class.java)!!
        // A new capabilities object carries none, so both are added.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Answers the active exam and submits it while the server is down, up to the offline notice. */
    private fun submitWhileTheServerIsDown() {
        startActiveExam()
        answer("5")
        // Next is clicked until the second question's option shows.
        clickUntil("Next") { hasTextNow("صح") }
        answer("صح")
        // The submit route fails only after both answers, so download and start still use the
        // normal routes.
        server.route("SUBMIT_EXAM") { server.fail("الخادم متوقف", 503) }
        compose.onNodeWithText("Submit").performClick()
        // hasClickAction keeps the match to the confirming button rather than other text nodes
        // equal to it.
        compose.onNode(hasText("تسليم") and hasClickAction()).performClick()
        awaitText("تم حفظ الإجابات")
    }

    /**
     * Taps the text node itself in the unmerged tree, five times unless told otherwise.
     */
    private fun tapCard(title: String, times: Int = 5) = repeat(times) { compose.onNodeWithText(title, useUnmergedTree = true).performClick() }

    private fun enterUnlockCode(code: String) {
        // Up to four rounds of tapping the card and waiting three seconds for the unlock prompt;
        // if it never opens, the field lookup below fails the test.
        repeat(4) { if (!hasTextNow("فتح الامتحان")) { tapCard("اختبار البرمجة القصير"); runCatching { await(3_000) { hasTextNow("فتح الامتحان") } } } }
        // Matching the set-text action picks the field, not its label.
        compose.onNode(hasText("الرمز السري") and hasSetTextAction()).performTextInput(code)
        compose.onNodeWithText("فتح").performClick()
    }

    @Test
    fun studentTakesExamAndReviewsScore() {
        startActiveExam()
        answer("5")
        clickUntil("Next") { hasTextNow("لغة Kotlin تعمل على JVM") }
        // The question's image came encrypted and was opened with the exam's key.
        await { compose.onAllNodes(hasText("صح")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("صورة السؤال").assertExists()
        answer("صح")
        compose.onNodeWithText("Submit").performClick()
        awaitText("تسليم الامتحان")
        compose.onNode(hasText("تسليم") and hasClickAction()).performClick()
        awaitText("عرض النتيجة")
        // The server marks the attempt completed once the result button shows.
        assertEquals("completed", attempt("501")!!.str("status"))
        // 2.0/2.0 needs both answers scored right.
        clickUntil("عرض النتيجة") { hasTextNow("الدرجة: 2.0/2.0") }
    }

    @Test
    fun unlockScannerOpensFromTheLockedPromptAndCloses() {
        // Set before download so only the online unlock is refused, with 403.
        server.route("UNLOCK_EXAM") { server.fail("الامتحان غير متاح الآن", 403) }
        downloadActiveExam()
        // The exam cannot be unlocked online: its scanner opens, and closing it leaves the locked prompt.
        clickUntil("بدء الامتحان") { hasTextNow("إغلاق") }
        compose.onNodeWithText("إغلاق").performClick()
        awaitText("الامتحان مقفل")
        compose.onNodeWithText("مسح رمز QR").performClick()
        awaitCameraStart()
        assertTrue(cameraShown())
        // Closing the scanner must return to the locked prompt and stop showing the camera.
        compose.onNodeWithText("إغلاق").performClick()
        awaitText("الامتحان مقفل")
        assertFalse(cameraShown())
    }

    @Test
    fun wrongThenRightUnlockQrEndsOnTheQuestion() {
        server.route("UNLOCK_EXAM") { server.fail("الامتحان غير متاح الآن", 403) }
        downloadActiveExam()
        // The exam screen as ExamsTab opens it; its view model takes what the QR scanner reads.
        lateinit var vm: ExamTakingViewModel
        compose.runOnUiThread {
            compose.activity.setContent { ExamTakingScreen("501", false, onFinish = {}, viewModel = hiltViewModel<ExamTakingViewModel>().also { vm = it }) }
        }
        awaitText("إغلاق")
        // The exam's master_key from server data, fed to the view model as if scanned; !! fails
        // the test if it is missing.
        fun qr(examId: String) = server.arr("exams").map { it.asJsonObject }.first { it.str("id") == examId }.str("master_key")!!
        // Exam 502's key given to exam 501 must be refused, leaving the locked prompt.
        compose.runOnUiThread { vm.unlockExamOffline(qr("502")) }
        awaitText("الامتحان مقفل")
        compose.onNodeWithText("مسح رمز QR").performClick()
        // The exam's own key must unlock it straight to the first question.
        compose.runOnUiThread { vm.unlockExamOffline(qr("501")) }
        awaitText("ما ناتج 2 + 3 ؟")
        assertFalse(hasTextNow("الامتحان مقفل"))
    }

    @Test
    fun unlockCodeRefusesWrongAndAcceptsRight() {
        // Seeds a violation-closed attempt for the student, so the right code must both unlock and
        // lift that state.
        server.arr("exam_attempts").add(server.gson.toJsonTree(mapOf("exam_id" to "501", "user_id" to "2", "status" to "completed_violation")))
        openExams("student", "stud123")
        enterUnlockCode("0000")
        awaitText("الرمز السري غير صحيح")
        // Dismisses the wrong-code error before the second try.
        compose.onNodeWithText("حسناً").performClick()
        enterUnlockCode("2468")
        // Accepting the code changes the server attempt to downloaded.
        await { attempt("501")!!.str("status") == "downloaded" }
        await { !hasTextNow("مغلق بسبب مخالفة") }
    }

    @Test
    fun offlineSubmissionIsQueuedAndSentLater() {
        submitWhileTheServerIsDown()
        compose.onNodeWithText("حسناً").performClick()
        awaitText("إعادة الرفع")
        // A refusal that only mentions the word "submitted" keeps the answers queued: the background sync sends them again.
        val sent = { server.seen.count { it.route == "SUBMIT_EXAM" } }
        // Counts submissions so far, including the one refused with 503.
        val before = sent()
        server.route("SUBMIT_EXAM") { server.fail("Exam could not be submitted") }
        // Two more submits with no user action show the background sync keeps retrying.
        await(30_000) { sent() >= before + 2 }
        // Restores the normal routes so the retry below succeeds.
        examRoutes(server)
        clickUntil("إعادة الرفع") { attempt("501")?.str("status") == "completed" }
    }

    @Test
    fun aSubmissionQueuedOfflineIsNotForcedAgainWhenTheTimeRunsOut() {
        submitWhileTheServerIsDown()
        // The exam's hour runs out while the offline notice is still open.
        ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES)
        // single fails unless exactly one pending submission exists for 501.
        val queued = { repository().getPendingSubmissions().single { it.examId == "501" } }
        // The forced flag is expected never to turn true, so this wait should time out and is
        // swallowed.
        runCatching { await(5_000) { queued().isForced == true } }
        assertEquals(false, queued().isForced)
        // The cached exam stays waiting for upload instead of being closed again.
        assertEquals("pending_upload", repository().loadAllCachedExamMetadata().single { it.id == "501" }.attemptStatus)
    }

    @Test
    fun exitsRecordedBeforeTheExamIsReopenedStillCount() {
        startActiveExam()
        leaveApp(0)
        // The exit is written to the stored session state before the screen is rebuilt.
        await { repository().loadExamSessionState("501")?.exitCount == 1 }
        val vm = reopenExam()
        // A fresh view model must load the stored count and violation rather than start at zero.
        assertEquals(1, vm.uiState.value.exitCount)
        assertEquals(listOf("exit"), vm.uiState.value.violations.map { it.type })
    }

    @Test
    fun staffPreviewingAnExamAreNotEndedForLeavingTheApp() {
        openExams("teacher", "teach123")
        // Downloads directly through the repository for this device; getOrThrow fails the test on
        // any error.
        runBlocking { repository().downloadExam("501", repository().getDeviceId()).getOrThrow() }
        reopenExam()
        // The same 4100 ms exit ends a student's exam in
        // shortExitIsAViolationAndLongExitEndsTheExam.
        leaveApp(4100)
        runCatching { await(3_000) { hasTextNow("تم إنهاء الامتحان") } }
        assertFalse(hasTextNow("تم إنهاء الامتحان"))
        // No submission may be sent for the preview.
        assertFalse(server.seen.any { it.route == "SUBMIT_EXAM" })
    }

    @Test
    fun anAnchorFromAnEarlierBootLeavesTheTimeUnverified() {
        openExams("student", "stud123")
        // Reads the repository's private field by reflection; renaming that field breaks this
        // test.
        val time = repository().javaClass.getDeclaredField("secureTimeManager").apply { isAccessible = true }.get(repository()) as SecureTimeManager
        // Anchors are reloaded on each poll until the exam list's sync has verified the time.
        await { runBlocking { time.loadAnchors() }; time.isTimeVerified() }
        // The device restarts and has been up longer than it had when the list synced the clock.
        Settings.Global.putInt(compose.activity.contentResolver, Settings.Global.BOOT_COUNT, 1)
        runBlocking { time.loadAnchors() }
        // After the boot count changes, reloading the same anchors must leave the time unverified.
        assertFalse(time.isTimeVerified())
    }

    @Test
    fun staffSeeUnlockQrAndSecretCode() {
        openExams("teacher", "teach123")
        // Done once the QR image is shown, found by its content description.
        clickUntil("رمز QR") { compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("رمز QR")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(server.seen.any { it.route == "GET_EXAM_UNLOCK_QR" })
        compose.onNodeWithText("إغلاق").performClick()
        // The secret code shown to staff is the one enterUnlockCode accepts in the student tests.
        clickUntil("الرمز السري") { hasTextNow("2468") }
    }

    @Test
    fun examSectionsFollowTheClock() {
        val start = DateTimeUtils.parseDate("2026-01-10 10:00:00")!!.time
        // Starts at 10:00 with a duration of 60, so it ends at 11:00.
        val exam = Exam("1", "t", null, ExamType.QUIZ, "2026-01-10 10:00:00", 60, 1)
        // Upcoming up to 1 ms before start; active from start through 59 minutes; completed at
        // exactly 60 minutes.
        assertTrue(isExamUpcoming(exam, start - 1))
        assertTrue(isExamActive(exam, start))
        assertTrue(isExamActive(exam, start + 59 * 60000L))
        assertFalse(isExamCompleted(exam, start + 59 * 60000L))
        assertTrue(isExamCompleted(exam, start + 60 * 60000L))
        // A start time that does not parse keeps the exam among the upcoming ones.
        assertTrue(isExamUpcoming(exam.copy(startAt = "soon"), start))
    }

    @Test
    fun fiveFailedUnlocksLockTheExam() {
        server.arr("exam_attempts").add(server.gson.toJsonTree(mapOf("exam_id" to "501", "user_id" to "2", "status" to "completed_violation")))
        openExams("student", "stud123")
        // Five failures registered before the right code is entered.
        runBlocking { repeat(5) { repository().registerFailedUnlockAttempt("501") } }
        enterUnlockCode("2468")
        awaitText("تم قفل خاصية إلغاء القفل", substring = true)
        // The refused unlock leaves the server attempt as it was seeded.
        assertEquals("completed_violation", attempt("501")!!.str("status"))
    }

    @Test
    fun shortExitIsAViolationAndLongExitEndsTheExam() {
        startActiveExam()
        leaveApp(0)
        // Checked right away: an instant exit only records a violation.
        assertFalse(hasTextNow("تم إنهاء الامتحان"))
        leaveApp(4100)
        awaitText("تم إنهاء الامتحان")
        await { attempt("501")?.str("status") == "completed_violation" }
        val types = attempt("501")!!.getAsJsonArray("violations").map { it.asJsonObject.str("type") }
        // Violations keep their order: the short exit first, then the long one.
        assertEquals(listOf("exit", "long_exit"), types)
    }
}

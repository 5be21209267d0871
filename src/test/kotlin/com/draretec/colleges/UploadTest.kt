/*
 * Checks how ended attendance sessions leave the device. A session is uploaded from its schedule
 * card, held while the server is unreachable and sent once a network callback fires, backed up and
 * restored after the tables are wiped, backed up by the background worker, skipped once marked
 * uploaded, and sent only once when two triggers overlap. Sessions are written straight into the
 * app's Room database. What reached the stub server is read from its uploaded_sessions and backups
 * arrays. Triggers come from the UI, from Robolectric's connectivity shadow, or from the upload
 * manager fetched through Hilt.
 */
package com.draretec.colleges

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.local.database.AttendanceSessionEntity
import com.draretec.colleges.data.local.database.AttendanceStudentEntity
import com.draretec.colleges.data.local.database.CollegesDatabase
import com.draretec.colleges.data.manager.LocalSessionsBackupWorker
import com.draretec.colleges.di.DatabaseEntryPoint
import dagger.hilt.android.EntryPointAccessors
import com.draretec.colleges.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork

/**
 * Robolectric screen 420dp wide and 1400dp tall for these UI tests.
 */
@Config(qualifiers = "w420dp-h1400dp")
class UploadTest : AppTest() {
    /**
     * Server setup is taken from ScheduleTest.goOnline instead of the default.
     */
    override fun prepareServer(testName: String) = ScheduleTest.goOnline()

    private val ctx: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Opens the database under the app's own name, so rows inserted here are the ones the app
     * reads. Main-thread queries are allowed because the DAO is called from runBlocking on the
     * test thread.
     */
    private val db by lazy { Room.databaseBuilder(ctx, CollegesDatabase::class.java, CollegesDatabase.DATABASE_NAME).allowMainThreadQueries().build() }

    /** An attendance session for a lecture, started and ended today, as the attendance screen saves it. */
    private fun saveEndedSession(scheduleId: String) = runBlocking {
        // The session spans the last minute with isEnded set, and the schedule id fills both of
        // the first two fields.
        val now = System.currentTimeMillis()
        db.attendanceDao().insertSession(AttendanceSessionEntity(scheduleId, scheduleId, "البرمجة المهيكلة", "CS101", "هندسة الحاسوب", "1",
            "المرحلة الأولى", sectionNamesJson = "[\"A\"]", shift = "morning", lectureType = "theory", startTime = now - 60_000,
            endTime = now, isEnded = true, createdAt = now, updatedAt = now))
    }

    /**
     * Schedule ids of the sessions the stub received, in arrival order. Comparing the whole list
     * catches both missing and repeated uploads.
     */
    private fun uploadedIds() = server.arr("uploaded_sessions").map { it.asJsonObject["requested_schedule_id"].asString }

    private fun openSundaySchedule() {
        signIn("teacher", "teach123")
        openTab("الجدول")
        // Visiting another day first makes the day's cards draw afresh.
        listOf("الثلاثاء", "الأحد").forEach { day -> waitForText(day); compose.onAllNodesWithText(day).onLast().performClick() }
        waitForText("CS101", substring = true)
    }

    @Test
    fun aSavedSessionUploadsFromItsCardAndShowsUploaded() {
        openSundaySchedule()
        // The session is saved after the schedule is drawn, so the day is switched again to make
        // the card read it.
        saveEndedSession("1")
        listOf("الثلاثاء", "الأحد").forEach { day -> compose.onAllNodesWithText(day).onLast().performClick() }
        waitForText("الحضور غير مرفوع")
        compose.onNodeWithContentDescription("رفع الحضور").performClick()
        waitForText("تم الرفع بنجاح")
        compose.onNodeWithText("حسناً").performClick()
        waitForText("تم رفع الحضور")
        // The server got schedule 1 exactly once and marked the first schedule row closed.
        assertEquals(listOf("1"), uploadedIds())
        assertEquals("closed", server.arr("schedule")[0].asJsonObject["session_status"].asString)
    }

    @Test
    fun offlineTheUploadWaitsAndGoesWhenTheNetworkReturns() {
        // Keeps the stub server's address so it can be put back.
        val online = System.getProperty(StubServer.SERVER_PROPERTY)
        // Points the app at a loopback address the test expects to be refused, so the upload tried
        // after sign-in cannot reach the stub.
        System.setProperty(StubServer.SERVER_PROPERTY, "http://127.0.0.1:1/")
        try {
            saveEndedSession("1")
            signIn("teacher", "teach123")
            waitForText("الجدول الدراسي")
            compose.waitForIdle()
            assertTrue(uploadedIds().isEmpty())
        } finally {
            // Restored before the network returns, so the retry reaches the stub.
            System.setProperty(StubServer.SERVER_PROPERTY, online)
        }
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Firing onAvailable on every registered callback stands for the network coming back. The
        // wait below expects that to send the held session.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(7)) }
        compose.waitUntil(20_000) { uploadedIds() == listOf("1") }
    }

    @Test
    fun backUpNowThenRestoreOnAFreshInstallBringsTheSessionBack() {
        openSundaySchedule()
        saveEndedSession("1")
        // The cached student used later shares this row's name and barcode but not its id.
        runBlocking { db.attendanceDao().insertStudent(AttendanceStudentEntity("s1", "1", "S10000001", "سارة حسن", "هندسة الحاسوب",
            "[\"A\"]", "morning", "حاضر", null, false, false, null, System.currentTimeMillis(), System.currentTimeMillis())) }
        // The second unlabeled header button starts the backup here.
        headerButton(1).performClick()
        waitForText("تم النسخ الاحتياطي")
        compose.onNodeWithText("حسناً").performClick()
        // Exactly one backup reached the server.
        assertEquals(1, server.arr("backups").size())
        // A fresh install: the local sessions are gone; the restore brings the backed-up one back,
        // naming its students from the cached students in either shape the app writes them.
        val backup = server.arr("backups")[0].asJsonObject
        val cached = listOf(mapOf("id" to "101", "name" to "سارة حسن", "barcode" to "S10000001"))
        listOf(cached, mapOf("success" to true, "data" to cached)).forEach { shape ->
            db.clearAllTables()
            // Stores the cached students as JSON: first a bare list, then wrapped with success and
            // data.
            runBlocking { PreferencesManager(ctx).saveStudentsData(server.gson.toJson(shape)) }
            // Restores by the course id and file name the server recorded. Only the success flag
            // of the pair is checked.
            val (ok, _) = runBlocking { manager().restoreBackup(backup["course_id"].asString, backup["file_name"].asString) }
            assertTrue(ok)
            assertEquals("CS101", runBlocking { db.attendanceDao().getEndedSession("1") }?.courseCode)
            // The name comes back even though the student table was wiped before the restore.
            assertEquals(listOf("سارة حسن"), runBlocking { db.attendanceDao().getStudentsBySessionId("1") }.map { it.studentName })
        }
    }

    @Test
    fun theWorkerBacksUpLocalSessions() {
        saveEndedSession("1")
        // Calls doWork directly, without WorkManager scheduling and without any sign-in first.
        val result = runBlocking { TestListenableWorkerBuilder<LocalSessionsBackupWorker>(ctx).build().doWork() }
        assertEquals(ListenableWorker.Result.success(), result)
        assertEquals("CS101", server.arr("backups")[0].asJsonObject["course_code"].asString)
    }

    @Test
    fun onlySessionsNotYetUploadedAreSent() {
        saveEndedSession("1")
        saveEndedSession("2")
        // commit writes synchronously, so session 1 is already marked uploaded when the check
        // reads these preferences.
        ctx.getSharedPreferences("attendance_uploads", Context.MODE_PRIVATE).edit().putBoolean("1", true).commit()
        manager().checkForPendingUploads()
        compose.waitUntil(20_000) { uploadedIds().isNotEmpty() }
        // Only session 2 went, because session 1 was marked uploaded.
        assertEquals(listOf("2"), uploadedIds())
    }

    @Test
    fun overlappingTriggersUploadASessionOnce() {
        saveEndedSession("1")
        // The network comes back as the app resumes: two passes start together.
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The network callback and the app-resume check fire back to back, so two passes start on
        // the same pending session.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(7)) }
        manager().checkOnAppResume()
        compose.waitUntil(20_000) { uploadedIds().isNotEmpty() }
        // A later pass runs once those two have ended (its upload marks that point).
        saveEndedSession("2")
        manager().checkForPendingUploads()
        compose.waitUntil(20_000) { compose.waitForIdle(); "2" in uploadedIds() }
        // Each id appears once, so the overlapping passes did not send session 1 twice.
        assertEquals(listOf("1", "2"), uploadedIds())
    }

    /**
     * Fetches the upload manager from the app's Hilt graph through DatabaseEntryPoint.
     */
    private fun manager() = EntryPointAccessors.fromApplication(ctx, DatabaseEntryPoint::class.java).attendanceUploadManager()

    /**
     * Index into all nodes matching ScheduleTest's unlabeledButton matcher, counted in tree order.
     */
    private fun headerButton(index: Int) = compose.onAllNodes(ScheduleTest.unlabeledButton)[index]

}

/*
 * Drives the schedule screen on Robolectric through AppTest's sign-in and tab helpers and its fake
 * server. prepareServer shapes the server data and the device's connectivity per test name: most
 * tests go online, while the offline test empties the server schedule and seeds the local cache
 * instead. Each test signs in as the teacher and picks a day through pickDay, which waits out the
 * cache reload. It then checks the lecture codes shown and the SCHEDULE requests recorded in
 * server.seen. The companion's goOnline and unlabeledButton are shared helpers.
 */
package com.draretec.colleges

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import com.draretec.colleges.data.local.PreferencesManager
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import java.time.Duration

@Config(qualifiers = "w420dp-h1400dp")
class ScheduleTest : AppTest() {

    override fun prepareServer(testName: String) {
        // Returning here skips goOnline, so the active network keeps no INTERNET capability and
        // the app has to start from the cache.
        if (testName == "offlineStartShowsTheCachedSchedule") {
            // No network, and the server no longer has the lecture that an earlier run cached.
            server.arr("schedule").apply { while (size() > 0) remove(0) }
            // One lecture, NET9, on weekday 1; since the server list was emptied, the test can
            // find NET9 only through this cached copy.
            val cached = """{"success":true,"data":[{"id":"9","weekday":1,"start_time":"08:30","duration_minutes":90,"is_done":false,
                "course_title":"شبكات","course_code":"NET9","section_name":"A","department_name":"هندسة الحاسوب","formatted_time":"08:30 - 10:00"}]}"""
            // runBlocking makes the cache write finish before prepareServer returns.
            runBlocking { PreferencesManager(ApplicationProvider.getApplicationContext()).saveScheduleData(cached, false) }
            return
        }
        goOnline()
        // A finished lecture (its session uploaded) on Sunday, for the completed-items rule.
        if (testName == "completedLecturesShowOnlyWhenAsked") {
            // The test expects MA101 on the same day as CS101 only once completed lectures are
            // requested, so this entry is moved to weekday 1 and flagged done.
            server.arr("schedule")[1].asJsonObject.apply { addProperty("weekday", 1); addProperty("is_done", true) }
        }
    }

    /**
     * Waits for the screen's title before returning, so callers act on the opened screen.
     */
    private fun openSchedule(user: String = "teacher", password: String = "teach123") {
        signIn(user, password)
        openTab("الجدول")
        waitForText("الجدول الدراسي")
    }

    private fun pickDay(day: String) {
        waitForText(day)
        // Clicks the last node carrying the day's name when several match.
        compose.onAllNodesWithText(day).onLast().performClick()
        // The day's reload from the cache holds its flag until 100 ms after it ends, and a load asked
        // for meanwhile (such as the completed toggle's) is dropped: let it read and run out first.
        repeat(3) {
            compose.waitForIdle()
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        }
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
        // The default load asks the server with show_completed set to 0.
        assertTrue(server.seen.any { it.route == "SCHEDULE" && it.param("show_completed") == "0" })
    }

    @Test
    fun filtersByCourse() {
        openSchedule()
        pickDay("الأحد")
        waitForText("CS101", substring = true)
        // Choosing the other course's chip leaves the picked day empty, and the all chip brings
        // CS101 back.
        compose.onNodeWithText("الرياضيات (1)").performClick()
        waitForText("لا توجد محاضرات في هذا اليوم")
        compose.onNodeWithText("الكل").performClick()
        waitForText("CS101", substring = true)
    }

    @Test
    fun createsALocalLectureThenDeletesIt() {
        openSchedule()
        compose.onNodeWithText("المحاضرات المحلية").performClick()
        waitForText("0 محاضرة محلية")
        // Index 0 is the create button, which is present only on the local tab.
        headerButton(0).performClick()
        waitForText("إنشاء محاضرة محلية")
        choose("اختر القسم", "هندسة الحاسوب")
        choose("اختر المرحلة", "المرحلة الأولى")
        choose("اختر المادة", "البرمجة المهيكلة (CS101)")
        waitForText("A")
        // Once option A is shown, ticks the first toggleable node on screen.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ToggleableState))[0].performClick()
        choose("بدون مبنى", "المبنى A")
        choose("بدون قاعة", "101 (40 مقعد) - طابق 1")
        compose.onNodeWithText("إنشاء المحاضرة").performClick()
        // The first click opens a confirmation. Its button is matched by text together with a
        // click action, which leaves aside any non-clickable node with the same text.
        compose.onNode(hasText("إنشاء") and hasClickAction()).performClick()
        waitForText("1 محاضرة محلية")
        waitForText("القاعة: 101")
        compose.onNodeWithContentDescription("حذف المحاضرة").performClick()
        compose.onNode(hasText("حذف") and hasClickAction()).performClick()
        waitForText("0 محاضرة محلية")
    }

    @Test
    fun offlineStartShowsTheCachedSchedule() {
        openSchedule()
        pickDay("الأحد")
        waitForText("NET9", substring = true)
        // No SCHEDULE request was logged, so NET9 came from the cache.
        assertFalse(server.seen.any { it.route == "SCHEDULE" })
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
        // Scrolls the field into view before opening it, then takes the last node with the
        // option's text when several nodes carry it.
        compose.onAllNodesWithText(field)[0].performScrollTo().performClick()
        waitForText(option)
        compose.onAllNodesWithText(option).onLast().performClick()
        compose.waitForIdle()
    }

    companion object {
        /** Robolectric's network has no capabilities; the app's NetworkUtils wants INTERNET. */
        fun goOnline() {
            // Gives the active network the INTERNET capability; prepareServer calls it for every
            // test except the offline one.
            val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        }

        /**
         * Matches a clickable node with no text or content description on itself or on any direct
         * child. Grandchildren are not checked, and a node with no children passes the child
         * check.
         */
        val unlabeledButton = SemanticsMatcher("icon-only button") { node ->
            val c = node.config
            c.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick) &&
                c.getOrNull(SemanticsProperties.Text).isNullOrEmpty() &&
                c.getOrNull(SemanticsProperties.ContentDescription).isNullOrEmpty() &&
                node.children.all { it.config.getOrNull(SemanticsProperties.Text).isNullOrEmpty() && it.config.getOrNull(SemanticsProperties.ContentDescription).isNullOrEmpty() }
        }
    }
}

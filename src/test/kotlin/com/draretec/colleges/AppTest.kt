package com.draretec.colleges

import android.view.View
import android.view.ViewGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.core.app.ApplicationProvider
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement

/**
 * Base of the tests that run the real app: the stand-in server runs on this machine, the app is
 * pointed at it (system property colleges.server.url), and MainActivity starts at the splash.
 */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    /** Runs before the app starts: the server back to its seed, then the test's own setup. */
    @get:Rule(order = 0)
    val serverState = TestRule { base, description ->
        object : Statement() {
            override fun evaluate() {
                running!!.reset()
                // The DataStore is one per process and outlives the previous test's app.
                runBlocking { PreferencesManager(ApplicationProvider.getApplicationContext()).clearAll() }
                prepareServer(description.methodName)
                base.evaluate()
            }
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    val server: StubServer get() = running!!

    /** Changes the server's state for [testName] before the app starts. */
    open fun prepareServer(testName: String) {}

    fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) {
        compose.waitUntil(timeoutMs) {
            compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
        }
    }

    fun hasTextNow(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

    /**
     * Waits for the end of CameraX's start, which a camera screen asked for, and lets the screen
     * go on from it on the main thread (this host has no camera: binding one fails).
     */
    fun awaitCameraStart() {
        compose.waitForIdle()
        val start = ProcessCameraProvider.getInstance(compose.activity)
        compose.waitUntil(20_000) { start.isDone }
        compose.waitForIdle()
    }

    /** Whether a camera preview is on the screen. */
    fun cameraShown(): Boolean {
        fun View.has(): Boolean = this is PreviewView || (this is ViewGroup && (0 until childCount).any { getChildAt(it).has() })
        return compose.activity.window.decorView.has()
    }

    /** Signs in through the login screen's two steps. */
    fun signIn(username: String, password: String) {
        waitForText(LOGIN_BUTTON)
        compose.onNode(hasText(USERNAME_LABEL) and hasSetTextAction()).performTextInput(username)
        compose.onNodeWithText(LOGIN_BUTTON).performClick()
        compose.onNode(hasText(PASSWORD_LABEL) and hasSetTextAction()).performTextInput(password)
        compose.onNodeWithText(LOGIN_BUTTON).performClick()
    }

    /** Opens a tab of the bottom bar by its title. */
    fun openTab(title: String) {
        waitForText(title)
        compose.onAllNodesWithText(title).onFirst().performClick()
        compose.waitForIdle()
    }

    companion object {
        const val LOGIN_BUTTON = "تسجيل الدخول"
        const val USERNAME_LABEL = "اسم المستخدم أو البريد الإلكتروني"
        const val PASSWORD_LABEL = "كلمة المرور"
        private var running: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            running = StubServer().start()
            System.setProperty(StubServer.SERVER_PROPERTY, running!!.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            running?.shutdown()
            running = null
        }
    }
}

private fun hasSetTextAction() = androidx.compose.ui.test.hasSetTextAction()
private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onFirst() = this[0]

/** The last of the matching nodes. */
fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onLast() = this[fetchSemanticsNodes().size - 1]

package com.draretec.colleges

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start: `mvn -B test -Dtest=LaunchApp` runs the real MainActivity under Robolectric
 * against the stand-in server, waits for the first screen after the splash, prints its texts and
 * saves a screenshot to target/launch-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp : AppTest() {
    @Test
    fun launch() {
        waitForText(LOGIN_BUTTON)
        val texts = compose.onAllNodes(isRoot().not() or isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
            .distinct()
        println("LaunchApp: on screen: " + texts.joinToString(" | "))
        val file = File("target/launch-screen.png")
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("LaunchApp: screenshot saved to ${file.absolutePath}")
    }
}

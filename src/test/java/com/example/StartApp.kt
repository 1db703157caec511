/*
 * Runs the app once on a phone-sized Robolectric screen with native graphics, saves what the
 * window shows as a PNG, and prints every text in the semantics tree. The Compose clock is
 * advanced before the capture so delayed content has appeared. The main looper is drained
 * afterwards because the PixelCopy callback is posted to it.
 */
package com.example

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The README's start command: launches the app as the launcher does, saves a screenshot and prints the texts on screen. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val scenario = launchApp()
        compose.mainClock.advanceTimeBy(3_000)
        compose.waitForIdle()
        // The screenshots.dir system property picks the folder. Without it, the file goes to
        // target/screenshots.
        val out = File(System.getProperty("screenshots.dir", "target/screenshots"), "start.png")
        scenario.onActivity { activity ->
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            PixelCopy.request(activity.window, bitmap, { _ ->
                out.parentFile!!.mkdirs()
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }, Handler(Looper.getMainLooper()))
        }
        ShadowLooper.idleMainLooper()
        // Texts are read from the unmerged tree so each Text node counts on its own. flatMap copes
        // with nodes that hold several strings or none.
        val texts = compose.onAllNodes(isRoot().not(), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        println("SCREENSHOT " + out.absolutePath)
        println("TEXTS ON SCREEN:\n" + texts.joinToString("\n"))
        // A missing or empty file means the copy callback did not run or wrote nothing.
        assertTrue(out.length() > 0)
    }
}

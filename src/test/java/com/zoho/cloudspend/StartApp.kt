package com.zoho.cloudspend

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.zoho.cloudspend.testing.AppTestBase
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start command (README, Start): runs the program in Robolectric with the server stand-in as
 * a phone's launcher starts it, prints the texts on screen and writes target/start.png.
 * Options (system properties): start.signIn=true signs in through the onboarding Login first;
 * start.link=URL gives the intent a deep link (ACTION_VIEW); start.extras=k=v,k=v gives it extras
 * ("true"/"false" as booleans), e.g. a shortcut's screen=reports_screen,isFromShortcut=true.
 * Not a test: surefire's plain run leaves it out (its name matches no default include).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestBase() {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val signIn = System.getProperty("start.signIn") == "true"
        val options = !System.getProperty("start.link").isNullOrEmpty() || !System.getProperty("start.extras").isNullOrEmpty()
        // signing in starts from the plain launcher intent; the link or extras come after
        var scenario = ActivityScenario.launch<MainActivity>(launchIntent(!signIn))
        if (signIn) {
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            waitFor(20000) { compose.onAllNodesWithText(app.getString(R.string.login)).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(app.getString(R.string.login)).performClick()
            Robolectric.buildActivity(SSORedirectActivity::class.java, shadowOf(activity).nextStartedActivity).create()
            waitFor(20000) { compose.onAllNodesWithContentDescription(app.getString(R.string.settings)).fetchSemanticsNodes().isNotEmpty() }
            if (options) {
                scenario.close()
                scenario = ActivityScenario.launch(launchIntent(true))
            }
        }
        // let it settle: other threads' work (server, DataStore) and the screen's frames
        repeat(100) { Thread.sleep(20); ShadowLooper.runUiThreadTasks(); compose.waitForIdle() }

        val roots = compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
        if (roots.isEmpty()) println("No screen: ${scenario.state}")
        roots.forEach { root -> texts(root).forEach { println(it) } }
        val png = File("target/start.png")
        if (roots.isNotEmpty()) {
            png.outputStream().use {
                compose.onAllNodes(isRoot())[0].captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            println("Screen written to ${png.absolutePath}")
        }
    }

    /** The launcher's intent for the app (MainActivity from the manifest), with the link and extras. */
    private fun launchIntent(withOptions: Boolean): Intent {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        if (!withOptions) return intent
        System.getProperty("start.link")?.takeIf { it.isNotEmpty() }?.let {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it))
        }
        System.getProperty("start.extras")?.split(",")?.filter { "=" in it }?.forEach {
            val (key, value) = it.split("=", limit = 2)
            if (value == "true" || value == "false") intent.putExtra(key, value.toBoolean()) else intent.putExtra(key, value)
        }
        return intent
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" } +
            node.children.flatMap { texts(it) })
}

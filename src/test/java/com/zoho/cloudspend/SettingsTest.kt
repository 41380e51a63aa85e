/*
 * Exercises the settings screen reached from Home's gear: theme, language, analytics consent, the
 * about, tour and legal pages, feedback and sign-out. Each test signs in, launches MainActivity
 * into activity and taps rows found by their string resources. Results are read from stored
 * preferences, AppCompatDelegate's app locales, the analytics tracking state, Robolectric shadows
 * of started activities and WebViews, and the server. Theme and language reach Home's web pages as
 * HTTP headers, which pageHeaders reads from the shadow WebView after a new launch.
 */
package com.zoho.cloudspend

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.view.children
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.apptics.analytics.AppticsEvents
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.common.AppticsTrackingState
import com.zoho.apptics.feedback.ui.IZAImageAnnotationActivity
import com.zoho.cloudspend.data.AppLanguage
import com.zoho.cloudspend.data.AppTheme
import com.zoho.cloudspend.data.DataStoreRepository
import com.zoho.cloudspend.data.UserSettingsImpl
import com.zoho.cloudspend.testing.AppTestBase
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.PreferenceUtil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTestBase() {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Reassigned on every launch, so pageHeaders and the back presses act on the newest activity.
     */
    private lateinit var activity: MainActivity

    private fun text(id: Int) = app.getString(id)

    private fun click(id: Int) {
        // Waiting for idle after each tap lets dialogs close and recomposition finish before the
        // next lookup.
        compose.onNodeWithText(text(id)).performClick()
        compose.waitForIdle()
    }

    /** Taps a row of the settings list, scrolled into view first. */
    private fun row(id: Int) {
        // Lower rows can be outside the visible list, so each is scrolled into view before the
        // click.
        compose.onNodeWithText(text(id)).performScrollTo().performClick()
        compose.waitForIdle()
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Signs in, launches the app on Home and taps the settings gear. */
    private fun openSettings() {
        signIn()
        launchFromLauncher().onActivity { activity = it }
        // Home's top bar must be composed, which the gear's content description shows, within 5000
        // ms.
        compose.waitUntil(5000) {
            compose.onAllNodesWithContentDescription(text(R.string.settings)).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription(text(R.string.settings)).performClick()
        // The Theme row's text means the settings list is composed.
        compose.waitUntil { shown(text(R.string.theme)) }
    }

    /**
     * WebView is matched before ViewGroup since it is one, so its own children are not searched.
     */
    private fun View.webViews(): Sequence<WebView> = when (this) {
        is WebView -> sequenceOf(this)
        is ViewGroup -> children.flatMap { it.webViews() }
        else -> emptySequence()
    }

    /** Waits for a WebView to load a URL ending in [path]; gives the headers it was sent with. */
    private fun pageHeaders(path: String): Map<String, String> {
        var page: ShadowWebView? = null
        waitFor {
            // Keeps the first WebView whose last URL ends with path; an empty path, as the theme
            // and language tests pass, matches any WebView that loaded a page.
            page = activity.window.decorView.webViews().map { shadowOf(it) }
                .firstOrNull { it.lastLoadedUrl?.endsWith(path) == true }
            page != null
        }
        // Null headers become an empty map, so an absent header reads as null.
        return page!!.lastAdditionalHttpHeaders ?: emptyMap()
    }

    @Test
    fun themeChangesAtOnceForANewLaunchAndForThePages() {
        openSettings()
        row(R.string.theme)
        // After the choice the dialog closes, and the dark_theme text stays on the row as the
        // current value.
        click(R.string.dark_theme)
        // the app's composition recomposed dark at once (it records what it applied)
        waitFor { activity.zPreferenceUtil.readValueFromPreferences("isDarkTheme", false) == true }
        compose.onNodeWithText(text(R.string.dark_theme)).assertExists()
        // a new launch reads the stored choice
        assertEquals(AppTheme.MODE_NIGHT, UserSettingsImpl(app).theme)
        // and its Home pages get the dark theme
        launchFromLauncher().onActivity { activity = it }
        // An empty path takes the new Home's first loaded WebView, whose theme header must be
        // dark.
        assertEquals("dark", pageHeaders("")["theme"])
    }

    @Test
    fun languageIsSavedAppliedAndSentToThePages() {
        openSettings()
        row(R.string.language)
        click(R.string.german)
        // German becomes the app locale tag de, and the stored setting is DE.
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertEquals(AppLanguage.DE, UserSettingsImpl(app).language)
        // a new launch's Home pages get it
        launchFromLauncher().onActivity { activity = it }
        // The language goes to the pages in the l header.
        assertEquals("de", pageHeaders("")["l"])
    }

    @Test
    @Config(qualifiers = "night")
    fun systemDefaultThemeFollowsTheDevice() {
        openSettings()
        // The night qualifier makes the device dark, so the default theme choice is system_default
        // and the app records isDarkTheme as true.
        compose.onNodeWithText(text(R.string.system_default)).assertExists()
        assertEquals(true, activity.zPreferenceUtil.readValueFromPreferences("isDarkTheme", false))
        row(R.string.theme)
        click(R.string.light_theme)
        // The read defaults to true here, so only a written false passes.
        waitFor { activity.zPreferenceUtil.readValueFromPreferences("isDarkTheme", true) == false }
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun chineseAndSystemDefaultLanguagesMapToTheirLocales() {
        openSettings()
        row(R.string.language)
        click(R.string.chinese_simp)
        // Simplified Chinese becomes the locale tag zh.
        assertEquals("zh", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        row(R.string.language)
        click(R.string.system_default)
        // no app locale: the app follows the device's languages, as they are now and later
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty)
    }

    @Test
    fun analyticsSwitchesSetTheTrackingStateAndShowItAgain() {
        openSettings()
        row(R.string.analytics)
        // This collection re-queries each time it is indexed, so switches[i] is the i-th toggle
        // present at that moment; after the final click only two remain.
        val switches = compose.onAllNodes(isToggleable())
        switches[1].performClick()
        compose.waitForIdle()
        // Starting from the default state, ticking the second toggle gives usage tracking with
        // PII.
        assertEquals(AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII, AppticsSettings.trackingStatus)
        // nothing tracked for a while keeps the ticked email choice for when usage is on again
        switches[0].performClick()
        compose.waitForIdle()
        switches[0].performClick()
        compose.waitForIdle()
        assertEquals(AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII, AppticsSettings.trackingStatus)
        switches[2].performClick()
        compose.waitForIdle()
        assertEquals(AppticsTrackingState.ONLY_USAGE_TRACKING_WITHOUT_PII, AppticsSettings.trackingStatus)

        // Leaving and reopening the analytics page checks that the toggles are rebuilt from the
        // saved state.
        activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        row(R.string.analytics)
        switches[0].assertIsOn()
        switches[1].assertIsOff()
        switches[2].assertIsOff()
        // with usage and crash both off nothing is tracked and the email choice is hidden
        switches[0].performClick()
        compose.waitForIdle()
        assertEquals(AppticsTrackingState.NO_TRACKING, AppticsSettings.trackingStatus)
        compose.onAllNodes(isToggleable()).assertCountEquals(2)
    }

    @Test
    fun aboutTourTermsAndPrivacyOpenTheirPages() {
        openSettings()
        row(R.string.about_us)
        compose.onNodeWithText(text(R.string.about_us_content)).assertExists()
        // The about page must show the version text 2.2.
        compose.onNodeWithText("2.2").assertExists()
        activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        row(R.string.tour)
        compose.onNodeWithText(text(R.string.onboarding_first_title)).assertExists()
        activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        row(R.string.terms)
        // Terms and privacy open in a WebView; pageHeaders waits until one has loaded a URL ending
        // in that page's address.
        pageHeaders(text(R.string.terms_url))
        activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        row(R.string.privacy_policy)
        pageHeaders(text(R.string.privacy_policy_url))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun feedbackOpensTheAnnotationScreenOnAScreenshotOfTheApp() {
        openSettings()
        row(R.string.feedback)
        // Robolectric only records the started annotation activity, so the test builds it from
        // that same intent.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(IZAImageAnnotationActivity::class.java.name, started.component!!.className)
        val annotation = Robolectric.buildActivity(IZAImageAnnotationActivity::class.java, started).setup().get()
        // Runs the posted main-thread work so the image reaches the annotation view model.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val image = annotation.findViewById<com.zoho.apptics.feedback.annotation.IZAImageAnnotation>(
            com.zoho.apptics.feedback.R.id.scribblingView
        ).viewModel.image!!
        // The screenshot must match the decor view's size in width and height.
        assertEquals(activity.window.decorView.width, image.width)
        assertEquals(activity.window.decorView.height, image.height)
    }

    @Test
    fun signOutAsksShowsTheDialogAndSignsOut() {
        openSettings()
        row(R.string.logout_alert_title)
        // No closes the dialog without signing out.
        click(R.string.no)
        assertFalse(shown(text(R.string.logout_alert_text)))
        row(R.string.logout_alert_title)
        // With the clock stopped and advanced only 100 ms, the logging-out text can be seen before
        // sign-out finishes.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText(text(R.string.yes)).performClick()
        compose.mainClock.advanceTimeBy(100)
        compose.onNodeWithText(text(R.string.logging_out)).assertExists()
        compose.mainClock.autoAdvance = true
        waitFor { shown(text(R.string.login)) }
        assertFalse(IAMOAuth2SDK.getInstance(app).isUserSignedIn)
        // Sign-out must clear both the account session and the stored logged-in flag.
        assertFalse(runBlocking { DataStoreRepository(app).readLoggedInState().first() })
        waitFor { ShadowToast.getTextOfLatestToast() == text(R.string.logout_success) }
    }

    @Test
    fun refusedUnregistrationKeepsTheUserSignedInOnSettings() {
        openSettings()
        // A push registration's install id, so sign-out unregisters the device first; the server refuses it.
        PreferenceUtil().writeValueToPreferences("insId", "ins-1")
        // With rateLimited set, the server refuses the unregister call, and the failed
        // unregistration must stop sign-out.
        server.rateLimited = true
        row(R.string.logout_alert_title)
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText(text(R.string.yes)).performClick()
        compose.mainClock.advanceTimeBy(100)
        compose.mainClock.autoAdvance = true
        waitFor { AppticsEvents.recorded.any { it.first == AppticsEventsClass.Push_Notification_UnRegistration_Failed } }
        // Once the progress text is gone, Settings with its Theme row must still be shown, and the
        // user still signed in.
        waitFor { !shown(text(R.string.logging_out)) }
        assertTrue(shown(text(R.string.theme)))
        assertTrue(IAMOAuth2SDK.getInstance(app).isUserSignedIn)
        assertTrue(runBlocking { DataStoreRepository(app).readLoggedInState().first() })
    }
}

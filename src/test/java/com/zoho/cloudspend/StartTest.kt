/*
 * Drives MainActivity under Robolectric through onboarding, sign-in, Tour, the base-domain dialog
 * and both sign-out paths, then checks the Compose screen, toasts, saved preferences and the
 * sign-in SDK's state. AppTestBase prepares each test before it runs: fresh preferences, a
 * StubServer as the base domain and a stub account in the SDK. Each test then launches
 * MainActivity with the launcher intent and polls for screen text, because DataStore, network and
 * redirect work finish on other threads. There are two routes to a signed-in user. login() taps
 * Login on onboarding and feeds the resulting intent to SSORedirectActivity. signIn(), called
 * before start(), makes the app open directly on Home.
 */
package com.zoho.cloudspend

import android.content.Context
import android.content.pm.ShortcutManager
import android.net.ConnectivityManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.apptics.analytics.AppticsEvents
import com.zoho.cloudspend.data.AppTheme
import com.zoho.cloudspend.data.DataStoreRepository
import com.zoho.cloudspend.data.UserSettingsImpl
import com.zoho.cloudspend.testing.AppTestBase
import com.zoho.cloudspend.util.baseDomain
import com.zoho.cloudspend.util.isDarkTheme
import com.zoho.cloudspend.util.isReadOnly
import com.zoho.cloudspend.util.isRoleKnown
import com.zoho.cloudspend.util.setBaseDomain
import com.zoho.cloudspend.util.zuid
import java.io.File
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
import stubserver.StubServer

/** The program's start: onboarding, sign-in, Tour, the base-domain dialog and sign-out. */
@RunWith(RobolectricTestRunner::class)
class StartTest : AppTestBase() {

    /**
     * The rule is empty because each test launches the activity itself through ActivityScenario;
     * the rule only gives access to the Compose tree.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun text(id: Int) = app.getString(id)

    /**
     * onActivity runs its block on the main thread before returning, so the lateinit variable is
     * set by the time start() returns it.
     */
    private fun start(): MainActivity {
        lateinit var activity: MainActivity
        launchFromLauncher().onActivity { activity = it }
        return activity
    }

    /**
     * The onAll form is polled because it returns an empty list while the text is absent, where
     * onNodeWithText would throw; the wait fails after 20 s.
     */
    private fun waitForText(s: String) = waitFor(20000) { compose.onAllNodesWithText(s).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Home is recognised by the settings icon's content description, the same check the other
     * tests use.
     */
    private fun waitForHome() =
        waitFor(20000) { compose.onAllNodesWithContentDescription(text(R.string.settings)).fetchSemanticsNodes().isNotEmpty() }

    /** Taps Login on onboarding and lets the sign-in stand-in's redirect reach SSORedirectActivity. */
    private fun login(activity: MainActivity) {
        waitForText(text(R.string.login))
        compose.onNodeWithText(text(R.string.login)).performClick()
        // The Login tap makes MainActivity start the sign-in intent; nextStartedActivity takes
        // that intent from the shadow, and creating SSORedirectActivity with it completes the
        // redirect into the app.
        Robolectric.buildActivity(SSORedirectActivity::class.java, shadowOf(activity).nextStartedActivity).create()
    }

    /** Compose runs the screens' collectors only when it is synced, so each round syncs it. */
    private fun waitForToast(id: Int) = waitFor(20000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == text(id) }

    /**
     * first() takes the flow's current value once, so each call reads the saved flag afresh.
     */
    private fun loggedIn() = runBlocking { DataStoreRepository(app).readLoggedInState().first() }

    @Test
    fun startShowsTheOnboardingPagesInTheSavedThemeAndHomeWhenLoggedIn() {
        // The theme is saved before launch so that the very first frames must already use night
        // mode.
        UserSettingsImpl(app).theme = AppTheme.MODE_NIGHT
        start()
        waitForText(text(R.string.onboarding_first_title))
        compose.onNodeWithText(text(R.string.onboarding_first_description)).assertExists()
        compose.onNodeWithContentDescription("Pager Image").assertExists()
        assertTrue(isDarkTheme())
        // Five left swipes from the first page must land on the sixth.
        repeat(5) { compose.onRoot().performTouchInput { swipeLeft() } }
        compose.onNodeWithText(text(R.string.onboarding_sixth_title)).assertExists()

        // The flag is saved while onboarding is on screen, without a relaunch, so Home appearing
        // shows that the screen follows the stored state.
        runBlocking { DataStoreRepository(app).saveOnLoggedInState(true) }
        waitForHome()
    }

    @Test
    fun loginSignsInThroughTheRedirectAndOpensHome() {
        login(start())
        waitForHome()
        assertEquals(ACCOUNT.zuid, zuid)
        assertTrue(isRoleKnown && !isReadOnly() && loggedIn())
    }

    @Test
    fun loginWithAnUnknownRoleOrAFailedFetchShowsInvalidUserAndStaysOnOnboarding() {
        // The default server is swapped for one whose data file has role_id 99 instead of 12. The
        // new server gets a new port, so the base domain is set again. The replace needs that
        // exact text in the data file; without it the copy is unchanged and sign-in would succeed.
        server.stop()
        val data = File.createTempFile("server-data", ".json")
        data.writeText(File("stubs/server-data.json").readText().replace("\"role_id\": 12", "\"role_id\": 99"))
        server = StubServer(data)
        val url = server.start()
        setBaseDomain(url)
        val activity = start()
        login(activity)
        waitForToast(R.string.invalid_user)
        waitForText(text(R.string.login))
        assertFalse(IAMOAuth2SDK.getInstance(app).isUserSignedIn || loggedIn())

        // The second round forces a failed fetch by revoking the token. The toast is reset first
        // so that waitForToast cannot match the first round's toast.
        ShadowToast.reset()
        setBaseDomain(url) // sign-out cleared it
        server.revoke(ACCOUNT.token)
        login(activity)
        waitForToast(R.string.invalid_user)
        waitForText(text(R.string.login))
        assertFalse(IAMOAuth2SDK.getInstance(app).isUserSignedIn || loggedIn())
    }

    @Test
    fun loginOfflineShowsNoInternet() {
        val activity = start()
        // Connectivity is cleared only after launch, so the no-network check must happen on the
        // tap itself. The assertions run straight after the click: a toast and no started
        // activity.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        waitForText(text(R.string.login))
        compose.onNodeWithText(text(R.string.login)).performClick()
        assertEquals(text(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun tourShowsTheOnboardingPagesWithABackButton() {
        // Signing in before start() makes MainActivity open on Home, where the settings icon leads
        // to Tour.
        signIn()
        start()
        waitForHome()
        compose.onNodeWithContentDescription(text(R.string.settings)).performClick()
        waitForText(text(R.string.tour))
        compose.onNodeWithText(text(R.string.tour)).performClick()
        waitForText(text(R.string.onboarding_first_title))
        compose.onNodeWithText(text(R.string.login)).assertDoesNotExist()
        // In Tour mode the back button carries the tour string as its content description;
        // pressing it must leave onboarding and return to the settings list.
        compose.onNodeWithContentDescription(text(R.string.tour)).performClick()
        waitFor { compose.onAllNodesWithText(text(R.string.onboarding_first_title)).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText(text(R.string.tour)).assertExists()
    }

    @Test
    fun fiveTapsOnAPageTitleSetTheBaseDomainAndReinitSignIn() {
        start()
        waitForText(text(R.string.onboarding_first_title))
        // Five taps on the page title open the dialog, whose field is found by its current value,
        // the StubServer URL.
        repeat(5) { compose.onNodeWithText(text(R.string.onboarding_first_title)).performClick() }
        compose.onNodeWithText(baseDomain).performTextReplacement("https://cs.devsite.example")
        compose.onNodeWithText("Update Domain").performClick()
        assertEquals("https://cs.devsite.example", baseDomain)
        // The sign-in SDK must be re-initialised with the accounts host derived from the new
        // domain, not just the saved preference.
        assertEquals("https://accounts.devsite.example", IAMOAuth2SDK.getInstance(app).serverUrl)
    }

    @Test
    fun signOutLogsOutClearsPreferencesKeepingTheThemeAndRemovesShortcuts() {
        UserSettingsImpl(app).theme = AppTheme.MODE_NIGHT
        signIn()
        start()
        waitForHome()
        val shortcuts = app.getSystemService(ShortcutManager::class.java)
        // Four dynamic shortcuts exist once Home is shown signed in; sign-out must leave none.
        assertEquals(4, shortcuts.dynamicShortcuts.size)
        compose.onNodeWithContentDescription(text(R.string.settings)).performClick()
        waitForText(text(R.string.logout_alert_title))
        // performScrollTo brings the entry into view inside the scrolling settings list before the
        // tap.
        compose.onNodeWithText(text(R.string.logout_alert_title)).performScrollTo().performClick()
        compose.onNodeWithText(text(R.string.yes)).performClick()
        waitForText(text(R.string.login))
        waitFor { !loggedIn() }
        assertFalse(IAMOAuth2SDK.getInstance(app).isUserSignedIn)
        assertEquals("", zuid)
        assertTrue(isDarkTheme())
        assertTrue(shortcuts.dynamicShortcuts.isEmpty())
        // Each recorded event is a pair whose second part is a property map; its method entry
        // tells which sign-out path ran.
        assertTrue(AppticsEvents.recorded.any { it.second["method"] == "logoutAndRemoveCurrentUser" })
    }

    @Test
    fun anExpiredSessionSignsOutThroughCheckAndLogout() {
        signIn()
        // The token is invalidated before launch, so start-up finds an expired session, shows the
        // no-access dialog and signs out once OK is tapped.
        IAMOAuth2SDK.getInstance(app).invalidateToken()
        start()
        waitForText(text(R.string.no_access))
        compose.onNodeWithText(text(R.string.ok)).performClick()
        waitForToast(R.string.logout_success)
        assertFalse(IAMOAuth2SDK.getInstance(app).isUserSignedIn || loggedIn())
        assertEquals("", zuid)
        assertTrue(AppticsEvents.recorded.any { it.second["method"] == "checkAndLogout" })
    }
}

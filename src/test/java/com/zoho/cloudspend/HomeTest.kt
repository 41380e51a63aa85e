/*
 * Robolectric tests of the home screen, launched from the launcher with a signed-in user. They
 * check which page each tab and menu loads in a WebView and which headers go with it. They also
 * check how the screen reacts to a free user, session renewal, page bridge messages, network and
 * load errors, a changed role and revoked access. Helpers find WebViews by walking the view tree
 * and let compose go idle on each polling round. A test that needs other user data restarts the
 * test server on an edited copy of its data file before signing in.
 */
package com.zoho.cloudspend

import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.zoho.cloudspend.data.DataStoreRepository
import com.zoho.cloudspend.screen.WebViewJSInterfaceForTab
import com.zoho.cloudspend.testing.AppTestBase
import com.zoho.cloudspend.util.baseDomain
import com.zoho.cloudspend.util.isReadOnly
import com.zoho.cloudspend.util.isSessionExpired
import com.zoho.cloudspend.util.setBaseDomain
import com.zoho.cloudspend.util.setFreeUser
import com.zoho.cloudspend.util.setSessionExpired
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Home (MainScreen) from MainActivity with a signed-in user whose details come from the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTestBase() {

    /**
     * An empty compose rule is used because the activity is launched by launchHome, not by the
     * rule.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The scenario is kept so helpers can reach the current activity, including after it is
     * recreated.
     */
    private lateinit var home: ActivityScenario<MainActivity>

    private fun launchHome() {
        // The launcher launch goes through the base class, like a real start from the home screen.
        home = launchFromLauncher()
    }

    /**
     * This is a depth-first walk in child order. page takes the last match in that order.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits for a WebView on screen asked to load [url]; returns it. */
    private fun page(url: String): WebView {
        // found is set inside onActivity on the main thread and read once the wait returns.
        var found: WebView? = null
        await {
            // lastLoadedUrl is the last URL passed to loadUrl. A WebView that has since loaded
            // another page does not match.
            home.onActivity { a -> found = webViews(a.window.decorView).lastOrNull { shadowOf(it).lastLoadedUrl == url } }
            found != null
        }
        return found!!
    }

    /** Lets the screen settle each round; the machine is shared, so it waits longer than the base's default. */
    private fun await(condition: () -> Boolean) = waitFor(20_000) { compose.waitForIdle(); condition() }

    /**
     * baseDomain is read on each call, so paths follow serveData and tests that change the domain.
     */
    private fun path(id: Int) = baseDomain + app.getString(id)

    /**
     * Unlike onNodeWithText, this does not fail on zero or several matches. It only answers
     * whether any node shows the text.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * The unmerged tree finds icon descriptions that a merged parent node would otherwise hide.
     */
    private fun tap(label: String) = compose.onNodeWithContentDescription(label, useUnmergedTree = true).performClick()

    /** Serves the data file edited by [edit] instead of the default one. */
    private fun serveData(edit: (String) -> String) {
        // The running server is stopped first, so the new one can start and become the base
        // domain.
        server.stop()
        // The edit is a plain text replace. It must match the file's exact spacing, for example
        // "\"role_id\": 12", or it changes nothing and the test runs on the default data.
        val file = File.createTempFile("server-data", ".json").apply { deleteOnExit(); writeText(edit(File("stubs/server-data.json").readText())) }
        server = StubServer(file)
        // start() returns the address that all page paths are built on from here on.
        setBaseDomain(server.start())
    }

    @Test
    fun tabsOpenTheirPagesWithTheHeaders() {
        signIn()
        launchHome()
        // These are the headers passed with the first tab's dashboard load.
        val headers = shadowOf(page(path(R.string.accounts_dashboard))).lastAdditionalHttpHeaders
        assertEquals("Zoho-oauthtoken ${ACCOUNT.token}", headers["Authorization"])
        // Only the language and theme headers are compared, so other headers cannot break the
        // equality.
        assertEquals(mapOf("l" to "en", "theme" to "light"), headers.filterKeys { it == "l" || it == "theme" })
        assertTrue(headers.getValue("user_agent").isNotEmpty())
        // Tapping each tab must load that tab's dashboard.
        tap("Business Units")
        page(path(R.string.bu_dashboard))
        tap("Checks")
        page(path(R.string.budgets_dashboard))
        // A user who is not free gets the Add action on the Checks tab.
        compose.onNodeWithContentDescription("Add", useUnmergedTree = true).assertExists()
    }

    @Test
    fun freeUserGetsNoAdd() {
        // The served user data marks the user as free. The local flag is also set before launch.
        serveData { it.replace("\"is_cs_free_user\": false", "\"is_cs_free_user\": true") }
        signIn()
        setFreeUser(true)
        launchHome()
        page(path(R.string.accounts_dashboard))
        compose.onNodeWithContentDescription("More", useUnmergedTree = true).assertExists()
        // A free user keeps More but gets no Add.
        compose.onNodeWithContentDescription("Add", useUnmergedTree = true).assertDoesNotExist()
    }

    @Test
    fun pageBridgeCallsActOnTheTab() {
        signIn()
        // An expired flag at launch starts the background session check.
        setSessionExpired(true)
        launchHome()
        page(path(R.string.accounts_dashboard))
        // The background check, answered by the stand-in, renews the session. Only pages of a
        // trusted https host get the bridge, so the next tab loads from one (no more requests).
        await { !isSessionExpired() }
        // This domain change takes effect for the next page, because path reads baseDomain at call
        // time.
        setBaseDomain("https://www.site24x7.com")
        tap("Business Units")
        val webView = page(path(R.string.bu_dashboard))
        // The bridge is registered under the name "Android". The cast checks it is the tab's
        // bridge class.
        val bridge = shadowOf(webView).getJavascriptInterface("Android") as WebViewJSInterfaceForTab
        // The bridge hands the page the same header value the loads use.
        assertEquals("Zoho-oauthtoken ${ACCOUNT.token}", bridge.authorizationValue())
        bridge.postMessage("""{"action":"showPageTitle","message":"Cost by unit"}""")
        // A big hideLoader makes the WebView visible. Together with showPageTitle, the title
        // appears on screen.
        bridge.postMessage("""{"action":"hideLoader","type":"big"}""")
        await { webView.visibility == View.VISIBLE && shows("Cost by unit") }
        bridge.postMessage("""{"action":"showLoader","type":"big"}""")
        // A big showLoader hides the WebView with GONE.
        await { webView.visibility == View.GONE }
    }

    @Test
    fun addAndMoreMenusOpenTheirPages() {
        signIn()
        launchHome()
        page(path(R.string.accounts_dashboard))
        // Each entry maps a menu item's text to the page path it should open.
        mapOf(
            R.string.integrate_account to R.string.accounts_add,
            R.string.configure_cost_centers to R.string.bu_add,
            R.string.configure_budget to R.string.budgets_add,
            R.string.configure_anomaly to R.string.anomaly_add,
            R.string.configure_governance to R.string.governance_add,
            R.string.tabview_reports to R.string.reports_dashboard,
            R.string.tabview_admin to R.string.admin_dashboard,
        ).forEach { (item, pagePath) ->
            val more = pagePath == R.string.reports_dashboard || pagePath == R.string.admin_dashboard
            // Reports and admin sit under More. Every other item sits under Add.
            tap(if (more) "More" else "Add")
            compose.onNodeWithText(app.getString(item)).performClick()
            // Each menu page is loaded with the authorization header.
            assertEquals("Zoho-oauthtoken ${ACCOUNT.token}", shadowOf(page(path(pagePath))).lastAdditionalHttpHeaders["Authorization"])
            home.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // Back must return to the accounts dashboard before the next item is tried.
            page(path(R.string.accounts_dashboard))
        }
    }

    @Test
    fun noNetworkAndLoadErrorsOfferRetryThatLoadsAgain() {
        signIn()
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // With the default network inactive at launch, the screen shows the no-internet message
        // and loads no page.
        network.setDefaultNetworkActive(false)
        launchHome()
        await { shows(app.getString(R.string.no_internet)) }
        network.setDefaultNetworkActive(true)
        // Retry, after the network is back, loads the accounts dashboard.
        compose.onNodeWithText(app.getString(R.string.retry)).performClick()
        val webView = page(path(R.string.accounts_dashboard))

        // The client's onReceivedError is called directly with a main-frame request, as WebView
        // would report a failed page load.
        shadowOf(webView).webViewClient.onReceivedError(webView, mainFrame(webView), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        compose.onNodeWithText(app.getString(R.string.error)).assertExists()
        compose.onNodeWithText(app.getString(R.string.retry)).performClick()
        // Retry reloads the same WebView exactly once instead of loading a URL again.
        assertEquals(1, shadowOf(webView).reloadInvocations)
        compose.onNodeWithText(app.getString(R.string.error)).assertDoesNotExist()
    }

    @Test
    fun changedRoleShowsTheRefreshDialogWhichRecreates() {
        // The served role becomes 11 instead of the 12 that signIn stored, so the role check at
        // home sees a change.
        serveData { it.replace("\"role_id\": 12", "\"role_id\": 11") }
        signIn()
        launchHome()
        page(path(R.string.accounts_dashboard))
        await { shows(app.getString(R.string.user_role_changed)) }
        // The changed role also sets the read-only flag.
        assertTrue(isReadOnly())
        lateinit var before: MainActivity
        home.onActivity { before = it }
        compose.onNodeWithText(app.getString(R.string.ok)).performClick()
        // The wait ends when the scenario's activity is a new instance, meaning OK recreated it.
        await { var now: MainActivity? = null; home.onActivity { now = it }; now !== before }
        page(path(R.string.accounts_dashboard))
        // After recreation, the read-only user has no Add action.
        compose.onNodeWithContentDescription("Add", useUnmergedTree = true).assertDoesNotExist()
    }

    @Test
    fun unauthorisedUserIsAlertedAndSignedOut() {
        signIn()
        // Revoking before launch makes home's first server call unauthorised.
        server.revoke(ACCOUNT.token)
        launchHome()
        await { shows(app.getString(R.string.no_access)) }
        compose.onNodeWithText(app.getString(R.string.ok)).performClick()
        // OK on the alert signs the user out and leads to the login screen.
        await { shows(app.getString(R.string.login)) }
        // The stored logged-in flag is cleared as well.
        assertFalse(runBlocking { DataStoreRepository(app).readLoggedInState().first() })
    }

    @Test
    fun topBarOpensNotificationsAndSettings() {
        signIn()
        launchHome()
        page(path(R.string.accounts_dashboard))
        // The notifications icon opens the notifications screen. Back returns to home.
        compose.onNodeWithContentDescription(app.getString(R.string.notifications)).performClick()
        compose.onNodeWithText(app.getString(R.string.notifications)).assertExists()
        home.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithContentDescription(app.getString(R.string.settings)).performClick()
        // The settings icon opens settings, which lists the terms item.
        compose.onNodeWithText(app.getString(R.string.terms)).assertExists()
    }

    @Test
    fun termsAndPrivacyLoadFromTheVendorSiteWithoutTheHeaders() {
        signIn()
        launchHome()
        page(path(R.string.accounts_dashboard))
        compose.onNodeWithContentDescription(app.getString(R.string.settings)).performClick()
        mapOf(
            R.string.terms to "https://www.vendor.example" + app.getString(R.string.terms_url),
            R.string.privacy_policy to "https://www.vendor-suite.example" + app.getString(R.string.privacy_policy_url),
        ).forEach { (item, url) ->
            compose.onNodeWithText(app.getString(item)).performScrollTo().performClick()
            // These outside pages are loaded with no additional headers, so the token is not sent
            // with them.
            assertNull(shadowOf(page(url)).lastAdditionalHttpHeaders)
            home.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        }
    }

    /**
     * Only the URL and isForMainFrame matter to the error path tested above. The other members
     * return fixed values.
     */
    private fun mainFrame(webView: WebView) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(webView.url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}

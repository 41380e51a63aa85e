/*
 * Robolectric tests of how MainActivity routes what it is launched with: App Links, widget taps,
 * shortcuts, push notification taps and a new intent while it is open. link first checks that the
 * manifest's filters resolve a URL to MainActivity. Outcomes are judged by the page a resumed
 * MainActivity's WebView loads, by the scenario's state (DESTROYED when the activity turns the
 * intent away), by the recorded analytics events and by the activity started next. linkRules
 * checks the host and path rules directly.
 */
package com.zoho.cloudspend

import android.content.Intent
import android.app.NotificationManager
import android.content.pm.ShortcutManager
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.messaging.RemoteMessage
import com.zoho.cloudspend.fcm.MyFirebaseMessagingService
import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel
import com.zoho.cloudspend.widget.StatKind
import com.zoho.cloudspend.widget.WidgetType
import com.zoho.cloudspend.widget.appSectionIntent
import com.zoho.cloudspend.widget.checksListIntent
import com.zoho.cloudspend.widget.signInIntent
import org.json.JSONObject
import org.robolectric.Robolectric
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleCallback
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.zoho.apptics.analytics.AppticsEvents
import com.zoho.cloudspend.testing.AppTestBase
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.DeepLinks
import com.zoho.cloudspend.util.WebViewSecurity
import com.zoho.cloudspend.util.baseDomain
import com.zoho.cloudspend.util.setReadOnly
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class LaunchRoutingTest : AppTestBase() {

    /**
     * An empty compose rule lets the tests idle and query compose in activities they launch
     * themselves.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** An App Link on a trusted host, under /cs/cost, with [page] as its hash part. */
    private fun url(page: String, host: String = WebViewSecurity.ALLOWED_HOSTS.first()) = "https://$host/cs/cost#$page"

    /** A link as the system hands it over: the manifest's filters resolve it to MainActivity. */
    private fun link(url: String): Intent {
        // BROWSABLE is added as a browser adds it. App Link filters only take intents with this
        // category.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
        // This checks manifest resolution before the intent is made explicit for the scenario.
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name)
        return intent.setClass(app, MainActivity::class.java)
    }

    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits until a WebView of the resumed MainActivity has loaded [path] on the base domain. */
    private fun assertLoads(path: String) {
        // Idling first lets pending frames and any relaunch run before polling starts.
        compose.waitForIdle()  // pending frames and relaunches
        var urls = emptyList<String?>()
        // If the wait fails, the error is replaced with one naming the expected URL and the URLs
        // actually loaded.
        runCatching { waitFor(20000) {
            // Only MainActivity instances now resumed count, so a finished or replaced instance's
            // pages are ignored.
            val main = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<MainActivity>()
            urls = main.flatMap { a -> webViews(a.window.decorView).map { shadowOf(it).lastLoadedUrl } }
            // This needs an exact match on base domain plus path, including the hash part.
            baseDomain + path in urls
        } }.onFailure { throw AssertionError("expected ${baseDomain + path}, loaded $urls") }
    }

    /** As a widget tap delivers it: Glance gives it a glance-action URI (the system's referrer: [systemReferrer]). */
    private fun fromWidget(intent: Intent) = intent.setData(Uri.parse("glance-action:ACTIVITY?appWidgetId=1&viewId=2"))

    /** Once registered, each activity started gets our package as the system's referrer, as the widget's taps do. */
    private val systemReferrer = ActivityLifecycleCallback { activity, stage ->
        if (stage == Stage.PRE_ON_CREATE) ReflectionHelpers.setField(activity, "mReferrer", app.packageName)
    }

    /**
     * These are event names only. Tests needing parameters read AppticsEvents.recorded directly.
     */
    private fun events() = AppticsEvents.recorded.map { it.first }

    @Test
    fun trustedLinkOpensItsTabOnItsPage() {
        signIn()
        // use closes the scenario, so each link starts from a fresh activity.
        ActivityScenario.launch<MainActivity>(link(url("/checks/budget/list/1"))).use {
            // A list link loads the mobile app page with the link's own hash path.
            assertLoads("/cs/cost/mobileapp#/checks/budget/list/1")
        }
        // Both the received link and the tab it was sent to are recorded.
        assertTrue(events().containsAll(listOf(AppticsEventsClass.Link_Received, AppticsEventsClass.Dispatched_Tab)))
        // a landing link opens the tab's own page; the manifest takes links on every trusted host
        ActivityScenario.launch<MainActivity>(link(url("/businessUnits/dashboard"))).use {
            assertLoads(app.getString(R.string.bu_dashboard))
        }
        // Reports is a titled page, not a tab, and loads the link's page too
        ActivityScenario.launch<MainActivity>(link(url("/reports/cost/explorer"))).use {
            assertLoads("/cs/cost/mobileapp#/reports/cost/explorer")
        }
        // This only checks that each allowed host resolves to MainActivity. Nothing is launched.
        WebViewSecurity.ALLOWED_HOSTS.forEach { link(url("/accounts/dashboard", it)) }
    }

    @Test
    fun untrustedOrUnshowableLinksLeaveTheApp() {
        // no filter takes an untrusted host; another app can still name MainActivity
        val hostile = Intent(Intent.ACTION_VIEW, Uri.parse(url("/accounts/x", "evil.example")))
        // With no filter taking the host, resolution returns null.
        assertEquals(null, app.packageManager.resolveActivity(Intent(hostile).addCategory(Intent.CATEGORY_BROWSABLE), 0))
        // Launched by explicit class, the activity rejects the untrusted host and finishes.
        assertEquals(Lifecycle.State.DESTROYED, ActivityScenario.launch<MainActivity>(hostile.setClass(app, MainActivity::class.java)).state)
        // a glance-action URI counts as our widget's only with our package as referrer
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).setData(Uri.parse("glance-action:ACTIVITY")))
        // the referrer extra is the caller's own word, not the system's
        val spoofed = fromWidget(Intent(app, MainActivity::class.java)).putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + app.packageName))
        // A referrer carried as an extra is not accepted as the widget's own launch.
        assertEquals(Lifecycle.State.DESTROYED, ActivityScenario.launch<MainActivity>(spoofed).state)
        // The three rejections above each record one event, in launch order, and nothing else is
        // recorded.
        assertEquals(List(3) { AppticsEventsClass.Rejected_Untrusted_Host }, events())
        // A rejected link starts no other activity.
        assertEquals(null, shadowOf(app).nextStartedActivity)

        val unknown = url("/settings/profile")
        // A trusted link with a path that has no target closes the app.
        assertEquals(Lifecycle.State.DESTROYED, ActivityScenario.launch<MainActivity>(link(unknown)).state)
        shadowOf(app).nextStartedActivity.let {
            // The closing activity forwards a VIEW intent for the same URL.
            assertEquals(Intent.ACTION_VIEW to unknown, it.action to it.dataString)
            assertEquals(null, app.packageManager.resolveActivity(it, 0))  // our own filter does not take it back
        }

        // signed out, a create link goes on into the app (to sign in)
        val create = url("/checks/budget/add")
        // Signed out, the create link stays in the app for sign-in.
        assertEquals(Lifecycle.State.RESUMED, ActivityScenario.launch<MainActivity>(link(create)).state)
        signIn()
        setReadOnly(true)
        // A read-only user on a create link gets the short no-permission toast, and the link is
        // forwarded out.
        assertEquals(Lifecycle.State.DESTROYED, ActivityScenario.launch<MainActivity>(link(create)).state)
        assertEquals(app.getString(R.string.no_create_permission_short), ShadowToast.getTextOfLatestToast())
        assertEquals(create, shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun newLinkWhileOpenRecreatesOntoIt() {
        signIn()
        // (no close(): the scenario does not follow the recreated activity)
        ActivityScenario.launch<MainActivity>(link(url("/checks/budget/list/1"))).onActivity { a ->
            assertLoads("/cs/cost/mobileapp#/checks/budget/list/1")
            // The new intent is delivered as the system delivers it to an activity that is already
            // running.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, link(url("/businessUnits/details/7")))
            // Android relaunches a recreated activity with its current (setIntent) intent;
            // Robolectric's controller with the one it was built with, so hand it over
            ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(shadowOf(a), "controller"), "intent", a.intent)
        }
        // After recreation, the new link's page is the one loaded.
        assertLoads("/cs/cost/mobileapp#/businessUnits/details/7")
    }

    @Test
    fun shortcutsAfterSignInOpenTheirScreensAndSignOutRemovesThem() {
        signIn()
        val shortcuts = app.getSystemService(ShortcutManager::class.java)
        val home = launchFromLauncher()
        // Signing in publishes four dynamic shortcuts. The wait covers their asynchronous
        // creation.
        waitFor { shortcuts.dynamicShortcuts.size == 4 }
        val expected = mapOf(
            "Reports" to (AppticsEventsClass.Reports_Shortcut_Opened to R.string.reports_dashboard),
            "Budget" to (AppticsEventsClass.Budget_Shortcut_Opened to R.string.budgets_dashboard),
            "BU" to (AppticsEventsClass.BusinessUnit_Shortcut_Opened to R.string.bu_dashboard),
            "Accounts" to (AppticsEventsClass.Accounts_Shortcut_Opened to R.string.accounts_dashboard),
        )
        // Shortcut ids must be exactly the four keys of expected.
        assertEquals(expected.keys, shortcuts.dynamicShortcuts.map { it.id }.toSet())
        // The launcher's activity is closed before each shortcut launches its own.
        home.close()
        for (shortcut in shortcuts.dynamicShortcuts) {
            // getValue throws for an id not in expected, so an unknown shortcut fails the test.
            val (event, page) = expected.getValue(shortcut.id)
            ActivityScenario.launch<MainActivity>(shortcut.intent).use {
                assertLoads(app.getString(page))
                // Each shortcut records its own event once its page has loaded.
                waitFor { event in events() }
            }
        }
        // Signing out through the view model must remove every dynamic shortcut.
        launchFromLauncher().onActivity { ViewModelProvider(it)[CloudSpendViewModel::class.java].signOut() }
        waitFor { shortcuts.dynamicShortcuts.isEmpty() }
    }

    @Test
    fun createShortcutWithoutCreateRightsFallsBackToItsViewWithTheAlert() {
        signIn()
        setReadOnly(true)
        // This is the extras a create-budget shortcut carries.
        val intent = Intent(app, MainActivity::class.java).setAction(Intent.ACTION_VIEW)
            .putExtra("screen", Screen.AddBudget.route).putExtra("isFromShortcut", true)
        ActivityScenario.launch<MainActivity>(intent)
        // A read-only user is sent to the budgets view instead of the create page.
        assertLoads(app.getString(R.string.budgets_dashboard))
        // The long no-permission alert is shown over that view.
        compose.onNodeWithText(app.getString(R.string.no_create_permission)).assertExists()
    }

    @Test
    fun widgetLaunchesLandWhereTheirExtrasSay() {
        // Activities started from here get the package as their system referrer, so fromWidget
        // launches count as the widget's.
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(systemReferrer)
        ActivityScenario.launch<MainActivity>(fromWidget(signInIntent(app))).use {
            // Signed out, the widget's sign-in intent lands on onboarding.
            it.onActivity { a -> waitFor { a.splashViewModel.startDestination.value == Screen.OnBoarding.route } }
            compose.onAllNodesWithText(app.getString(R.string.login)).onFirst().assertExists()
        }
        // Exactly one event is recorded: the sign-in tap.
        assertEquals(listOf(AppticsEventsClass.Widget_Sign_In_Tapped), events())

        signIn()
        // Clearing here leaves only the checks launch's events to compare.
        AppticsEvents.clear()
        ActivityScenario.launch<MainActivity>(fromWidget(checksListIntent(app, WidgetType.BUDGET, 1, StatKind.BREACHED))).use {
            // The list page is formatted with the widget type's name and 1.
            assertLoads(app.getString(R.string.checks_list_page, "budget", 1))
            it.onActivity { a -> assertEquals(null, a.intent.getStringExtra("summaryTile")) }  // taken by the tab
        }
        // The full record, parameters included, must be this single event.
        assertEquals(listOf(AppticsEventsClass.Widget_Checks_Opened to mapOf("widgetType" to "budget", "tile" to "breached")), AppticsEvents.recorded)

        AppticsEvents.clear()
        ActivityScenario.launch<MainActivity>(fromWidget(appSectionIntent(app, Screen.Reports.route, WidgetType.ANOMALY))).use {
            assertLoads(app.getString(R.string.reports_dashboard))
        }
        // The first event is the shortcut tap, with the widget type and the section route as
        // parameters.
        assertEquals(AppticsEventsClass.Widget_Shortcut_Tapped to mapOf("widgetType" to "anomaly", "section" to Screen.Reports.route), AppticsEvents.recorded.first())
    }

    @Test
    fun tappedPushNotificationLandsOnItsDetailsPage() {
        signIn()
        // addInfo carries the entity type, the budget id and the budget name as a JSON string.
        val addInfo = JSONObject().put("entityFor", "BUDGET").put("budget_id", "42").put("budgetName", "Cloud")
        Robolectric.setupService(MyFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage(bundleOf("msg" to "Budget exceeded", "uid" to ACCOUNT.zuid, "addInfo" to addInfo.toString())))
        // single() fails unless the message posted exactly one notification.
        val tap = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single().contentIntent
        // savedIntent is the intent wrapped in the notification's PendingIntent.
        ActivityScenario.launch<MainActivity>(shadowOf(tap).savedIntent)
        // The budget details page is formatted with the budget id from addInfo.
        assertLoads(app.getString(R.string.budget_details, "42"))
        assertTrue(AppticsEventsClass.Budget_Notification_Tapped in events())
    }

    @Test
    fun linkRules() {
        // A plain http link is not trusted.
        assertFalse(WebViewSecurity.isTrustedDeepLink(url("/accounts/x").replace("https:", "http:")))
        // A subdomain of an allowed host is not itself trusted.
        assertFalse(WebViewSecurity.isTrustedDeepLink(url("/accounts/x", "eu." + WebViewSecurity.ALLOWED_HOSTS.first())))
        // Host comparison ignores case.
        assertTrue(WebViewSecurity.isTrustedDeepLink(url("/accounts/x", WebViewSecurity.ALLOWED_HOSTS.first().uppercase())))

        // A path outside /cs/cost resolves to no target.
        assertEquals(null, DeepLinks.resolve(Uri.parse(url("/accounts/x").replace("/cs/cost", "/cs/other"))))
        // A cost centers list link targets the BU tab with its title and the link's own web path.
        assertEquals(DeepLinks.Target(Screen.BU.route, "Business Units", "/cs/cost/mobileapp#/costCenters/list"), DeepLinks.resolve(Uri.parse(url("/costCenters/list"))))
        // A dashboard link resolves to a target with a null web path, so the tab opens its own
        // page.
        assertEquals(null, DeepLinks.resolve(Uri.parse(url("/checks/dashboard/dashboard")))!!.webPath)

        // "/checks/anomaly/add", "/accounts/account" and "/admin/scheduleReport/3" count as create
        // pages. "/accounts/account/3" does not.
        assertEquals(listOf(true, true, true, false), listOf("/checks/anomaly/add", "/accounts/account", "/admin/scheduleReport/3", "/accounts/account/3").map { DeepLinks.isCreatePage(it) })
    }
}

/*
 * Drives the notifications screen under Robolectric. Each test signs in, launches MainActivity and
 * acts through the Compose rule. It checks both what is on screen and the state of the `server`
 * that the app is pointed at. The helpers serverReadStatus and markReadElsewhere use the app's own
 * remote data source, so a test can change data behind the app's back and then see whether the
 * list catches up. Push tests hand RemoteMessage objects straight to MyFirebaseMessagingService
 * and read what the NotificationManager shadow recorded. Details pages are detected by the URL
 * their WebView shadow last loaded.
 */
package com.zoho.cloudspend

import android.app.Notification
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.InspectableValue
import androidx.compose.ui.platform.isDebugInspectorInfoEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.google.firebase.messaging.RemoteMessage
import com.zoho.apptics.analytics.AppticsEvents
import com.zoho.cloudspend.fcm.MyFirebaseMessagingService
import com.zoho.cloudspend.testing.AppTestBase
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.baseDomain
import com.zoho.cloudspend.util.setBaseDomain
import com.zoho.cloudspend.util.setToRegisterNotifications
import com.zoho.cloudspend.util.toRegisterNotifications
import com.zoho.cloudspend.ui.theme.LightModeUnread
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel
import com.zoho.cloudspend.widget.ChecksWidgetRepository
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer

/** The notifications list from Home's bell, its details pages, and push messages, with the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest : AppTestBase() {

    /**
     * createEmptyComposeRule launches no activity itself; each test starts its own through
     * ActivityScenario, and the rule finds whatever composition is on screen.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Assigned by openList or by a test that launches from an intent; awaitPage and the back
     * presses go through it, so it must be set before those run.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * This flag is global and must be on before any composition is built, otherwise row() finds no
     * InspectableValue modifiers to read the colour from.
     */
    init {
        // lets a test read the rows' background colours from their modifiers
        isDebugInspectorInfoEnabled = true
    }

    // Texts the app builds from the data file's notifications 25 (newest), 24, 22, 12 and 1 (oldest).
    private val budget25 = "Budget Production AWS has exceeded its limit of \$12,000.00 by \$1,500.00."
    private val governance24 = "Untagged resources is non-compliant: current value 37, threshold 10"
    private val anomaly22 = "Anomaly in EC2 spend spike: the cost exceeded the expected \$400.00 by \$210.00."
    private val deletedBudget12 = "Budget Old Migration has exceeded its limit of \$2,000.00 by \$500.00."
    private val oldest1 = "Budget Old Migration has exceeded its limit of \$2,000.00 by \$100.00."
    /**
     * Rows are told apart only by background, unread colour against plain white, so the colour
     * checks assume the light theme.
     */
    private val unread = LightModeUnread
    private val read = Color.White

    /**
     * Each poll first lets Compose go idle, so the condition sees settled UI and finished network
     * results; the limit handed to waitFor is 20_000.
     */
    private fun await(condition: () -> Boolean) = waitFor(20_000) { compose.waitForIdle(); condition() }

    /**
     * Counts nodes instead of selecting one, so it works whether the text is absent or on several
     * nodes, where onNodeWithText would throw.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * The notifications list is taken to be the only scrollable node; a second one would make
     * onNode fail with several matches.
     */
    private fun list() = compose.onNode(hasScrollAction())

    /** Signed in, started from the launcher, Home's bell tapped. */
    private fun openList(waitForList: Boolean = true) {
        signIn()
        scenario = launchFromLauncher()
        // The bell exists only once Home has composed, so its content description is awaited
        // before clicking.
        await { compose.onAllNodesWithContentDescription(app.getString(R.string.notifications)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(app.getString(R.string.notifications)).performClick()
        // budget25 is the newest notification and so the first row; seeing it means the first page
        // arrived. Error-path tests pass false because no row will appear.
        if (waitForList) await { shows(budget25) }
    }

    /** The background of the row showing [text]: the unread colour until it is read. */
    private fun row(text: String): Color = compose.onNodeWithText(text).fetchSemanticsNode().layoutInfo.getModifierInfo()
        .map { it.modifier }.filterIsInstance<InspectableValue>().first { it.nameFallback == "background" }
        .inspectableElements.first { it.name == "color" }.value as Color

    /**
     * Fetches the app's remote data source from the Hilt graph through the widget's entry point,
     * so the helpers reach the same server as the app.
     */
    private fun remote() = EntryPointAccessors.fromApplication(app, ChecksWidgetRepository.WidgetEntryPoint::class.java).remoteDataSource()

    /** readStatus of every notification on the server, by mid. */
    private fun serverReadStatus(): Map<Int, Int> {
        // Fills the notifications URL's two placeholders with "-1" and "100"; callers rely on the
        // reply holding every mid they check, and every notification for mark-all-read.
        val url = String.format(app.getString(R.string.mobile_url_notifications), "-1", "100")
        // body()!! throws when the call gives no body, and JSONObject throws on a non-JSON one, so
        // a failed fetch makes the poll throw instead of returning a map.
        val data = JSONObject(remote().getResponseString(url).execute().body()!!).getJSONArray("data")
        // associate keeps the last entry if a mid repeats.
        return (0 until data.length()).map { data.getJSONObject(it) }.associate { it.getInt("mid") to it.getInt("readStatus") }
    }

    /** Another client marks notification [mid] read on the server. */
    private fun markReadElsewhere(mid: Int) {
        // Puts status 1 for event_id mid to the mark-read endpoint directly, so the server changes
        // while the open list still shows the old state until it reloads.
        remote().getPutResponseString("""{"event_id":$mid,"status":1}""", app.getString(R.string.mark_all_read_notifications)).execute()
    }

    /**
     * WebView is matched before ViewGroup because a WebView is itself a ViewGroup; its children
     * are not searched.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits for a WebView asked to load [path] on the base domain. */
    private fun awaitPage(path: String) = await {
        var found = false
        // onActivity runs the block on the main thread before returning, so found is set when
        // read. The match is exact, so path must be the whole URL after baseDomain.
        scenario.onActivity { a -> found = webViews(a.window.decorView).any { shadowOf(it).lastLoadedUrl == baseDomain + path } }
        found
    }

    /**
     * A fresh service is set up through Robolectric for each message, and the message carries only
     * data fields.
     */
    private fun push(data: Map<String, String>) = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        .onMessageReceived(RemoteMessage.Builder("cloudspend@fcm.googleapis.com").setData(data).build())

    @Test
    fun bellShowsTheServersNotificationsPagedAndRefreshedOnPull() {
        openList()
        // Notifications 24 and 22 are on the first page.
        assertTrue(shows(governance24) && shows(anomaly22))
        assertEquals(unread, row(budget25))
        // Scrolling to the end of the first 20 loads the next page (the last 5).
        list().performScrollToIndex(19)
        // performScrollToNode throws until the next page has added the row, so every poll retries
        // it inside runCatching.
        await { runCatching { list().performScrollToNode(hasText(oldest1)) }.isSuccess }
        // Notification 1 is read in the server data and so has the white background.
        assertEquals(read, row(oldest1))

        // Changed only on the server: the row keeps the unread colour until the pull below reloads
        // the list.
        markReadElsewhere(25)
        // The swipe-down refresh is done from the top of the list.
        list().performScrollToIndex(0)
        list().performTouchInput { swipeDown() }
        await { shows(budget25) && row(budget25) == read }
    }

    @Test
    fun offlineShowsNoInternetAndAnEmptyListShowsNoData() {
        // Restarts the server on a copy of the data file whose notifications array is emptied, so
        // the later retry gets a successful but empty first page.
        server.stop()
        // The pattern runs from the array's opening bracket to the first ] after it, replacing
        // that whole span with an empty array.
        val data = File("stubs/server-data.json").readText().replace(Regex("\"notifications\": \\[[^]]*]"), "\"notifications\": []")
        server = StubServer(File.createTempFile("server-data", ".json").apply { deleteOnExit(); writeText(data) })
        // The old server is stopped, so the app must get the new address before openList.
        setBaseDomain(server.start())
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // With the default network inactive, the list shows the no-internet message instead of
        // rows.
        network.setDefaultNetworkActive(false)
        openList(waitForList = false)
        await { shows(app.getString(R.string.no_internet)) }
        // The network comes back before Retry, so the retry reaches the emptied server and ends on
        // the no-data message.
        network.setDefaultNetworkActive(true)
        compose.onNodeWithText(app.getString(R.string.retry)).performClick()
        await { shows(app.getString(R.string.no_notifications)) }
    }

    @Test
    fun firstPageErrorThatIsNotJsonShowsNoData() {
        // Points the app at a server answering 500 with an HTML body; a first page that fails and
        // isn't JSON must end on the no-data message, not an error screen.
        setBaseDomain(rawServer(500, "<html>Server error</html>"))
        openList(waitForList = false)
        await { shows(app.getString(R.string.no_notifications)) }
    }

    @Test
    fun tappingAnItemMarksItReadAndOpensItsDetails() {
        openList()
        compose.onNodeWithText(budget25).performClick()
        // Notification 25 belongs to budget 1001, so the budget details URL is formatted with that
        // id.
        awaitPage(String.format(app.getString(R.string.budget_details), "1001"))
        assertTrue(shows(app.getString(R.string.budget_details_header)))
        // The read mark reaches the server asynchronously, so it is polled.
        await { serverReadStatus()[25] == 1 }
        // Going back must show the row as read without a refresh.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        await { shows(budget25) }
        assertEquals(read, row(budget25))

        // Budget 1006 is deleted: its notification gives the no-details dialog.
        list().performScrollToNode(hasText(deletedBudget12))
        compose.onNodeWithText(deletedBudget12).performClick()
        await { shows(app.getString(R.string.no_budget_details)) }
    }

    @Test
    fun anomalyAndGovernanceItemsOpenTheirDetailsPages() {
        openList()
        list().performScrollToNode(hasText(anomaly22))
        compose.onNodeWithText(anomaly22).performClick()
        // The anomaly details URL takes two ids, 2001 and 3001, for notification 22.
        awaitPage(String.format(app.getString(R.string.anomaly_details), "2001", "3001"))
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Waiting for a row confirms the list is back before the next tap.
        await { shows(governance24) }
        compose.onNodeWithText(governance24).performClick()
        awaitPage(String.format(app.getString(R.string.governance_details), "4001"))
    }

    @Test
    fun markAllReadAsksThenMarksEveryOneRead() {
        openList()
        compose.onNodeWithContentDescription(app.getString(R.string.mark_all_as_read)).performClick()
        // The confirmation must appear first; nothing is marked until Yes is tapped.
        compose.onNodeWithText(app.getString(R.string.mark_all_read_alert_text)).assertExists()
        compose.onNodeWithText(app.getString(R.string.yes)).performClick()
        // Every mid on the server, not only the visible rows, must reach readStatus 1.
        await { serverReadStatus().values.all { it == 1 } }
        await { shows(budget25) && row(budget25) == read }
    }

    @Test
    fun pushForTheUserPostsANotificationThatOpensItsDetails() {
        signIn()
        val addInfo = """{"entityFor":"BUDGET","budgetExceededBy":"$1,500.00","budgetLimit":"$12,000.00","budgetName":"Production AWS","budget_id":"1001"}"""
        // uid "1" is not the signed-in user's zuid, so this push posts nothing; single() below
        // proves that only the second push was posted.
        push(mapOf("msg" to "Budget alert", "uid" to "1", "addInfo" to addInfo))
        push(mapOf("msg" to "Budget alert", "uid" to ACCOUNT.zuid, "addInfo" to addInfo))
        // the server's sign-out message only asks for a new registration
        push(mapOf("msg" to "You have been logged out", "uid" to ACCOUNT.zuid))
        // The sign-out message posts no notification but leaves the flag set.
        assertTrue(toRegisterNotifications)
        val manager = app.getSystemService(NotificationManager::class.java)
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("Budget alert", posted.extras.getString(Notification.EXTRA_TITLE))
        // The text is built from addInfo's budget fields and matches the list's sentence for
        // notification 25.
        assertEquals(budget25, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // Robolectric records the activity the pending intent starts; the test then launches that
        // intent itself to get a scenario.
        posted.contentIntent.send()
        val tapped = shadowOf(app).nextStartedActivity
        assertEquals("1001", tapped.getStringExtra("budget_id"))
        scenario = ActivityScenario.launch(tapped)
        awaitPage(String.format(app.getString(R.string.budget_details), "1001"))
        // the notification was posted on the channel the app creates
        assertEquals("com.zoho.cloudspend.default", manager.getNotificationChannel(posted.channelId).id)
    }

    @Test
    fun pushWithMsgShowsTheBannerOnAnOpenListAndItReloads() {
        openList()
        // Marked read on the server first, so the reload after the banner tap shows up in the row
        // colour.
        markReadElsewhere(25)
        push(mapOf("msg" to "Budget alert", "uid" to ACCOUNT.zuid))
        await { shows(app.getString(R.string.new_notification_toast)) }
        // Tapping the banner must reload the list and remove the banner.
        compose.onNodeWithText(app.getString(R.string.new_notification_toast)).performClick()
        await { shows(budget25) && row(budget25) == read && !shows(app.getString(R.string.new_notification_toast)) }
    }

    @Test
    fun registrationAfterSignInAndUnregistrationReachTheServer() {
        signIn()
        // Set before the launch, since Home acts on the flag when it starts.
        setToRegisterNotifications(true)
        scenario = launchFromLauncher()
        // Home registers as the flag asks; Robolectric's device has no Play services, so that stops there.
        await { AppticsEvents.recorded.any { it.first == AppticsEventsClass.Play_Services_Not_Available_In_Device } }
        // Home clears the flag even though registration stopped.
        assertFalse(toRegisterNotifications)

        // What it runs where they are: the install id from the server, then Firebase's token, which can't be had here.
        lateinit var vm: CloudSpendViewModel
        // Taken from the activity's ViewModelStore, so this is that activity's view model
        // instance.
        scenario.onActivity { vm = ViewModelProvider(it)[CloudSpendViewModel::class.java] }
        val utils = vm.notificationUtils
        utils.pushNotificationRegister()
        // The install id held by the utils must be one the server issued.
        await { utils.getInsId() in server.issuedInstallIds }
        await { ShadowLog.getLogsForTag("FCM").any { it.msg == "Fetching FCM registration token failed" } }
        // Without a token no device is registered, and the flag stays cleared.
        assertTrue(server.registeredDevices.isEmpty())
        assertFalse(toRegisterNotifications)
        // A token Firebase hands over later asks Home to register again.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("token-1")
        assertTrue(toRegisterNotifications)

        // With a token the device is registered ...
        utils.registerWithAppServer("token-1", utils.getInsId())
        // Exactly one device must be on the server, registered with the token as its nfid.
        await { server.registeredDevices.singleOrNull()?.nfid == "token-1" }
        await { utils.fcmStatus }
        // ... and signing out unregisters it.
        vm.unRegisterNotification()
        await { server.registeredDevices.isEmpty() }
        await { AppticsEvents.recorded.any { it.first == AppticsEventsClass.Push_Notification_UnRegistered } }
    }

    @Test
    fun manageNotificationsOpensTheAppsNotificationSettings() {
        openList(waitForList = false)
        compose.onNodeWithContentDescription(app.getString(R.string.notification_settings)).performClick()
        // Keeps the last activity Robolectric recorded, skipping any started earlier; last()
        // throws if none was started.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.last()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.action)
        assertEquals(app.packageName, started.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}

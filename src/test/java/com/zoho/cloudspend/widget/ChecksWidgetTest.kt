/*
 * Checks the home-screen widget end to end under Robolectric against the StubServer. Widgets are
 * bound through the shadow AppWidgetManager and an update broadcast, then set up through
 * ChecksWidgetConfigActivity's Compose screen. ChecksWidgetWorker fetches data and writes a status
 * and an encoded payload into each widget's Glance preferences state. Tests read that state
 * through glanceId, status and payload. They render the widget by composing Glance RemoteViews and
 * applying them into a FrameLayout, then inspect the TextViews, pixels and click targets.
 * forgetFetches runs before each test and again before forced refreshes, so the repository's reuse
 * of a recent success cannot hide a new fetch.
 */
package com.zoho.cloudspend.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.compose
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.apptics.analytics.AppticsEvents
import com.zoho.cloudspend.MainActivity
import com.zoho.cloudspend.testing.AppTestBase
import com.zoho.cloudspend.util.AppticsEventsClass
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit

/**
 * The home-screen widget as a launcher drives it: bound ids and updates sent to the receiver, the
 * configure step, WorkManager running the worker against the server stand-in, and the RemoteViews
 * Glance composes from each widget's state, applied and tapped.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChecksWidgetTest : AppTestBase() {

    /**
     * Empty because the config activity is launched through ActivityScenario, not by the rule.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val provider get() = ComponentName(app, ChecksWidgetReceiver::class.java)
    private val host get() = shadowOf(AppWidgetManager.getInstance(app))
    private val work get() = WorkManager.getInstance(app)

    /** The repository reuses a success for 30 s (in statics that outlive a test); every fetch here is live. */
    @Before
    fun forgetFetches() {
        // The static map named recent is cleared by reflection; renaming that field makes this
        // lookup throw before any test body runs.
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(ChecksWidgetRepository::class.java, "recent").clear()
    }

    /** The launcher places a widget: binds [id] to the receiver and sends the host's update. */
    private fun place(id: Int) {
        // The provider is registered with the shadow host only once per test application, because
        // the installed list starts empty.
        if (AppWidgetManager.getInstance(app).installedProviders.isEmpty()) {
            host.addInstalledProvider(AppWidgetProviderInfo().also { it.provider = provider })
        }
        // The id is bound before the broadcast so the receiver already sees it as a bound widget
        // when it handles the update.
        host.bindAppWidgetId(id, provider)
        app.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
        )
    }

    /** The launcher removes a widget: the host drops the id, then tells the receiver. */
    private fun remove(id: Int) {
        // Dropping the id from the shadow's private widgetInfos map first means the receiver sees
        // the widget gone when the delete broadcast arrives.
        ReflectionHelpers.getField<MutableMap<Int, *>>(host, "widgetInfos").remove(id)
        app.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        )
    }

    /** Runs the configure step [intent] names: picks [type], commits with [button]; returns the result code. */
    private fun configure(intent: Intent, type: String, button: String): Int {
        // Launching for a result lets the result code the configure screen sets be read once it
        // finishes.
        val scenario = ActivityScenario.launchActivityForResult<ChecksWidgetConfigActivity>(intent)
        lateinit var screen: Activity
        scenario.onActivity { screen = it }
        // the screen first reads the widget's saved type (on another thread); a pick made earlier is overwritten
        val settled = System.currentTimeMillis() + 500
        // Waits at least 500 ms and until the commit button exists. A type picked sooner could be
        // replaced by the saved type the screen loads.
        waitFor { System.currentTimeMillis() > settled && runCatching { compose.onNodeWithText(button).assertExists() }.isSuccess }
        compose.onNodeWithText(type).performClick()
        compose.onNodeWithText(button).performClick()
        // isFinishing becomes true once the screen calls finish(), so the result is only read
        // after the screen has set it.
        waitFor(20_000) { screen.isFinishing }
        return scenario.result.resultCode.also { scenario.close() }
    }

    /** The launcher's configure step for a new widget [id]. */
    private fun configureNew(id: Int, type: String) = configure(
        Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .setComponent(ComponentName(app, ChecksWidgetConfigActivity::class.java))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id),
        type,
        "Add widget",
    )

    /**
     * Glance's state functions take a GlanceId, so the launcher's int id is mapped here.
     */
    private fun glanceId(id: Int) = GlanceAppWidgetManager(app).getGlanceIdBy(id)

    private fun state(id: Int) = runBlocking { getAppWidgetState(app, PreferencesGlanceStateDefinition, glanceId(id)) }

    private fun status(id: Int) = state(id)[ChecksWidgetKeys.STATUS]

    /**
     * decode receives null when no payload is stored, and the tests expect payload() to be null
     * then.
     */
    private fun payload(id: Int) = WidgetPayloadJson.decode(state(id)[ChecksWidgetKeys.PAYLOAD])

    /** Asks the worker for a refresh of [id] and waits until it stored [expected]. */
    private fun refreshUntil(id: Int, expected: String) {
        // The worker runs with the synchronous executor AppTestBase installs, but the state lands
        // asynchronously, hence the polling on the stored status.
        ChecksWidgetWorker.refreshNow(app, intArrayOf(id))
        waitFor(20_000) { status(id) == expected }
    }

    /** The widget at 400 x 200 dp (header, every stat, one row): Glance's RemoteViews, applied. */
    private fun draw(id: Int): View =
        runBlocking { ChecksWidget().compose(app, glanceId(id), size = DpSize(400.dp, 200.dp)) }.apply(app, FrameLayout(app))

    /** [root] laid out at 400 x 200 dp and drawn as the host draws it. */
    private fun picture(root: View): Bitmap {
        // Turns dp into an exact MeasureSpec using the display density; at a density of 2, 400 dp
        // gives 800 px.
        val px = { dp: Int -> View.MeasureSpec.makeMeasureSpec((dp * app.resources.displayMetrics.density).toInt(), View.MeasureSpec.EXACTLY) }
        root.measure(px(400), px(200))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        return Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
    }

    /**
     * A depth-first pre-order list, each view before its children, so texts() returns strings in
     * layout order.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    /** Taps what shows [label] (text or content description) as the host does: its clickable view. */
    private fun tap(root: View, label: String) {
        // The first view in pre-order with the label is found, then its parents are climbed to the
        // nearest one with a click listener, as a host sends a tap to the clickable container.
        var v: View? = views(root).first { (it as? TextView)?.text?.toString() == label || it.contentDescription == label }
        while (!v!!.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /**
     * Takes the oldest intent the app has started and not yet taken, so each call checks the
     * latest tap's result.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Each recorded event is a pair whose first part is the event name.
     */
    private fun events(name: String) = AppticsEvents.recorded.filter { it.first == name }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun addingAWidgetConfiguresItAndShowsTheChosenTypesData() {
        // Signing in before placing means the first fetch after configuring succeeds.
        signIn()
        place(7)
        assertEquals(Activity.RESULT_OK, configureNew(7, "Budget"))
        waitFor(20_000) { status(7) == "SUCCESS" }

        // Configuring the first widget enqueues the unique periodic refresh.
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("checks_widget_periodic_refresh").get().single().state)
        val f = ChecksWidgetFormat
        // Expected pre-order: the header type and updated time, four stat tiles (count then
        // label), then the first row's title, amount, spent of budget and percent. 13500 of 12000
        // is 112.5%, shown as 112%.
        val root = draw(7) as ViewGroup
        assertEquals(
            listOf(
                "Budget", "Updated " + f.time(app, payload(7)!!.fetchedAt),
                "5", "Configured", "2", "Breached", "2", "Near breach", "1", "In control",
                "Production AWS", f.amount(1500.0, "USD", "en-US", "$"),
                f.compactCurrency(13500.0, "USD", "en-US", "$") + " of " + f.compactCurrency(12000.0, "USD", "en-US", "$"),
                "112% of Monthly",
            ),
            texts(root),
        )
        // the Breached tile's count is drawn in its red, not covered by the tap overlay
        val shot = picture(root)
        // In pre-order the first TextView reading 2 is the Breached count, since Configured shows
        // 5 and Breached comes before Near breach.
        val breached = views(root).filterIsInstance<TextView>().first { it.text.toString() == "2" }
        val count = Rect().also { breached.getDrawingRect(it); root.offsetDescendantRectToMyCoords(breached, it) }
        // Passes if any pixel inside the count's rectangle has exactly the tile's colour.
        assertTrue((count.left until count.right).any { x -> (count.top until count.bottom).any { y -> shot.getPixel(x, y) == Color.rgb(0xE0, 0x47, 0x4C) } })
        // the stat tiles leave the row item its height, inside the picture
        val title = views(root).first { (it as? TextView)?.text?.toString() == "Production AWS" }
        val item = Rect().also { title.getDrawingRect(it); root.offsetDescendantRectToMyCoords(title, it) }
        // The row title must have a positive height and end within the root, so the tiles above
        // have not pushed it out.
        assertTrue("$item", item.height() > 0 && item.bottom <= root.height)
        // a breached budget's row (spent over its budget) is red with the up arrow
        val row = payload(7)!!.rows.first()
        // Spent 13500 against a 12000 budget, so the row is breached: red with the up arrow.
        assertEquals(Tone.RED to WidgetRow.ARROW_UP, row.tone to row.arrow)
        // the placed widget (the host shows its smallest layout, the primary stat); Glance's session
        // draws on the main thread, pacing frames by the main looper's clock
        waitFor(20_000) {
            // Each round advances the main looper's clock 100 ms so Glance's session draws its
            // frames into the host's view.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            host.getViewFor(7)?.let(::texts) == listOf("2", "Breached", "Budget")
        }
    }

    @Test
    fun eachStateShowsWhatItNamesWithItsAction() {
        // The widget is placed but never configured; the type is written straight into its Glance
        // state, so no fetch has happened yet.
        place(8)
        runBlocking { updateAppWidgetState(app, glanceId(8)) { it[ChecksWidgetKeys.TYPE] = "governance" } }
        // loading: configured, nothing fetched yet - the skeleton, no text
        assertEquals(emptyList<String>(), texts(draw(8)))

        // No one is signed in yet, so the first refresh stores NOT_LOGGED_IN.
        refreshUntil(8, "NOT_LOGGED_IN")
        var root = draw(8)
        assertEquals(listOf("You're signed out", "Sign in to CloudSpend to see your checks here.", "Sign in"), texts(root))
        tap(root, "Sign in")
        assertEquals(signInIntent(app).action, started().action)

        signIn()
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // An inactive default network makes the next refresh store NO_NETWORK.
        network.setDefaultNetworkActive(false)
        refreshUntil(8, "NO_NETWORK")
        root = draw(8)
        assertEquals(listOf("No internet connection", "The widget will refresh when you're back online.", "Retry"), texts(root))
        tap(root, "Retry")
        // Retry records Widget_Refresh_Tapped; the count reaches 2 after the later Refresh tap.
        waitFor { events(AppticsEventsClass.Widget_Refresh_Tapped).size == 1 }

        // With background data restricted and the network still inactive, the stored status is
        // BACKGROUND_RESTRICTED, not NO_NETWORK.
        network.setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED)
        refreshUntil(8, "BACKGROUND_RESTRICTED")
        root = draw(8)
        assertEquals(listOf("Background data restricted", "Allow background data for CloudSpend to keep this widget up to date.", "Open settings"), texts(root))
        tap(root, "Open settings")
        val settings = started()
        assertEquals(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, settings.action)
        // The settings intent names the app through a package URI.
        assertEquals("package:${app.packageName}", settings.dataString)

        network.setDefaultNetworkActive(true)
        // A rate-limited server yields a status with no action button.
        server.rateLimited = true
        refreshUntil(8, "RATE_LIMITED")
        assertEquals(listOf("Too many requests", "The widget will try again in a moment."), texts(draw(8)))

        server.rateLimited = false
        // With the token revoked, the fetch fails with a status of ERROR.
        server.revoke(ACCOUNT.token)
        refreshUntil(8, "ERROR")
        root = draw(8)
        assertEquals(listOf("Couldn't load data", "Something went wrong. Tap refresh to try again.", "Refresh"), texts(root))
        tap(root, "Refresh")
        waitFor { events(AppticsEventsClass.Widget_Refresh_Tapped).size == 2 }
    }

    @Test
    fun tapsOpenTheChecksPageRefreshAndEdit() {
        signIn()
        place(9)
        configureNew(9, "Budget")
        waitFor(20_000) { status(9) == "SUCCESS" }
        val root = draw(9)

        // A stat tile opens MainActivity at the checks path with that tile's summary key (Breached
        // maps to danger); a row opens the same path without one.
        tap(root, "Breached")
        val stat = started()
        assertEquals(ComponentName(app, MainActivity::class.java), stat.component)
        assertEquals("/cs/cost/mobileapp#/checks/budget/list/0", stat.getStringExtra("webPath"))
        assertEquals("danger", stat.getStringExtra("summaryTile"))
        tap(root, "Production AWS")
        val row = started()
        assertEquals(ComponentName(app, MainActivity::class.java), row.component)
        assertEquals("/cs/cost/mobileapp#/checks/budget/list/0", row.getStringExtra("webPath"))
        assertNull(row.getStringExtra("summaryTile"))

        // forgetFetches runs before Refresh so the tap causes a new fetch, proven by a later
        // fetchedAt.
        val fetchedAt = payload(9)!!.fetchedAt
        forgetFetches()
        tap(root, "Refresh")
        waitFor(20_000) { status(9) == "SUCCESS" && payload(9)!!.fetchedAt > fetchedAt }

        tap(root, "Edit widget")
        // Edit widget starts the configure screen for this existing widget, whose commit button
        // reads Update widget.
        assertEquals(Activity.RESULT_OK, configure(started(), "Governance", "Update widget"))
        waitFor(20_000) { status(9) == "SUCCESS" && payload(9)?.type == WidgetType.GOVERNANCE }
        // Blank and timestamp texts are dropped because they change from run to run.
        assertEquals(
            listOf("Governance", "3", "Configured", "2", "Non-compliant", "1", "Compliant", "Untagged resources", "37 / 10"),
            texts(draw(9)).filterNot { it.isBlank() || it.startsWith("Updated") || it.startsWith("Last checked") },
        )
    }

    @Test
    fun workUpdatesEveryPlacedWidgetAndRemovingThemCancelsIt() {
        signIn()
        place(10)
        configureNew(10, "Budget")
        place(11)
        configureNew(11, "Anomaly")
        waitFor(20_000) { status(10) == "SUCCESS" && status(11) == "SUCCESS" }
        val before = listOf(payload(10)!!.fetchedAt, payload(11)!!.fetchedAt)
        forgetFetches()

        val periodic = work.getWorkInfosForUniqueWork("checks_widget_periodic_refresh").get().single()
        // The test driver marks the periodic work's constraints and initial delay as met so it
        // runs now, not on its schedule.
        WorkManagerTestInitHelper.getTestDriver(app)!!.run {
            setAllConstraintsMet(periodic.id)
            setInitialDelayMet(periodic.id)
        }
        // One periodic run must refresh both placed widgets, each with its own type.
        waitFor(20_000) { payload(10)!!.fetchedAt > before[0] && payload(11)!!.fetchedAt > before[1] }
        assertEquals(WidgetType.ANOMALY, payload(11)!!.type)

        // Removing one of two widgets keeps the periodic work; removing the last cancels it and
        // leaves no one-time work unfinished.
        remove(10)
        waitFor { events(AppticsEventsClass.Widget_Removed).size == 1 }
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("checks_widget_periodic_refresh").get().single().state)
        remove(11)
        waitFor { work.getWorkInfosForUniqueWork("checks_widget_periodic_refresh").get().single().state == WorkInfo.State.CANCELLED }
        assertTrue(work.getWorkInfosByTag("checks_widget_one_time").get().all { it.state.isFinished })
    }

    @Test
    fun aFailedRefreshKeepsTheDataUnderItsStatusButSigningOutDropsIt() {
        signIn()
        place(12)
        configureNew(12, "Anomaly")
        waitFor(20_000) { status(12) == "SUCCESS" }

        forgetFetches()
        // After a successful fetch, a rate-limited refresh keeps the earlier rows under the Rate
        // limited status.
        server.rateLimited = true
        refreshUntil(12, "RATE_LIMITED")
        val shown = texts(draw(12))
        assertEquals(listOf("Anomaly", "Rate limited", "4", "Configured", "2", "Open"), shown.take(6))
        assertTrue("EC2 spend spike" in shown)

        // The user is logged out through the SDK directly, so the next refresh must notice it and
        // drop the stored payload.
        IAMOAuth2SDK.getInstance(app).logoutAndRemoveCurrentUser(false, object : IAMOAuth2SDK.OnLogoutListener {
            override fun onLogoutSuccess() = Unit
            override fun onLogoutFailed() = Unit
        })
        refreshUntil(12, "NOT_LOGGED_IN")
        assertNull(payload(12))
        assertEquals("You're signed out", texts(draw(12)).first())
    }

    @Test
    fun formatsAmountsInTheBudgetsLocale() {
        val f = ChecksWidgetFormat
        // Worked values: 1500 gives $1,500 and 13500 compacts to $13.5K. amount() also shortens
        // 250000 to $250K. de-DE groups thousands with a dot and puts a non-breaking space before
        // the euro sign.
        assertEquals("$1,500", f.amount(1500.0, "USD", "en-US", "$"))
        assertEquals("$13.5K", f.compactCurrency(13500.0, "USD", "en-US", "$"))
        assertEquals("$250K", f.amount(250_000.0, "USD", "en-US", "$"))
        assertEquals("1.900\u00a0€", f.amount(1900.0, "EUR", "de-DE", "€"))
    }
}

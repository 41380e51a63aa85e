/*
 * Entry activity that screens the launch intent and then builds the Compose UI. onCreate rejects
 * untrusted deep links, sends some trusted https links to the browser, and then installs the
 * splash screen and picks a theme from user settings. It then waits for the splash view model's
 * start destination before routing shortcut, notification or deep-link launches into the nav
 * graph. onNewIntent repeats the trust check and recreates with relaunching set, so
 * onSaveInstanceState drops the old saved state. Notification group, channel and shortcut setup
 * run inside setContent, and permission results become analytics events.
 */
package com.zoho.cloudspend

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.navigation.compose.rememberNavController
import com.zoho.apptics.analytics.AppticsAnalytics
import com.zoho.cloudspend.data.AppTheme
import com.zoho.cloudspend.data.UserSettings
import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.navigation.SetUpNavGraph
import com.zoho.cloudspend.network.OAuthUtil
import com.zoho.cloudspend.ui.AlertComposable
import com.zoho.cloudspend.ui.theme.CloudSpendTheme
import com.zoho.cloudspend.util.AppticsEventsClass.Accounts_Shortcut_Opened
import com.zoho.cloudspend.util.AppticsEventsClass.Anomaly_Notification_Tapped
import com.zoho.cloudspend.util.AppticsEventsClass.Budget_Notification_Tapped
import com.zoho.cloudspend.util.AppticsEventsClass.Budget_Shortcut_Opened
import com.zoho.cloudspend.util.AppticsEventsClass.BusinessUnit_Shortcut_Opened
import com.zoho.cloudspend.util.AppticsEventsClass.Dispatched_Tab
import com.zoho.cloudspend.util.AppticsEventsClass.Governance_Notification_Tapped
import com.zoho.cloudspend.util.AppticsEventsClass.Link_Received
import com.zoho.cloudspend.util.AppticsEventsClass.Push_Notifications_Enabled_In_Device
import com.zoho.cloudspend.util.AppticsEventsClass.Push_Notifications_Not_Enabled_In_Device
import com.zoho.cloudspend.util.AppticsEventsClass.Rejected_Untrusted_Host
import com.zoho.cloudspend.util.AppticsEventsClass.Reports_Shortcut_Opened
import com.zoho.cloudspend.util.AppticsEventsClass.Widget_Checks_Opened
import com.zoho.cloudspend.util.AppticsEventsClass.Widget_Shortcut_Tapped
import com.zoho.cloudspend.util.AppticsEventsClass.Widget_Sign_In_Tapped
import com.zoho.cloudspend.util.AppticsEventsClass.sendEventToApptics
import com.zoho.cloudspend.util.AppticsEventsClass.sendWidgetEvent
import com.zoho.cloudspend.util.DeepLinks
import com.zoho.cloudspend.util.PreferenceUtil
import com.zoho.cloudspend.util.WebViewSecurity
import com.zoho.cloudspend.util.createShortCuts
import com.zoho.cloudspend.util.hasCreatePermission
import com.zoho.cloudspend.util.openInBrowser
import com.zoho.cloudspend.util.showToastForLong
import com.zoho.cloudspend.viewmodel.SplashViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Worked fallback: a shortcut requesting Screen.AddBU.route, with Home as start destination
     * and no create permission, loads Screen.BU.route and shows the denied alert.
     */
    private companion object {
        const val TAG = "MainActivity"

        /**
         * Create route → the view route used instead when a shortcut opens a
         * create screen on Home without create permission.
         */
        val createRouteFallbacks: Map<String, String> = mapOf(
            Screen.AddAccount.route to Screen.Home.route,
            Screen.AddBU.route to Screen.BU.route,
            Screen.AddBudget.route to Screen.Budget.route,
            Screen.AddAnomaly.route to Screen.Budget.route,
            Screen.AddGovernance.route to Screen.Budget.route,
        )
    }

    /**
     * Supplies the theme stream read in setContent and is passed to every SetUpNavGraph call.
     */
    @Inject
    lateinit var userSettings: UserSettings

    /**
     * Receives the effective dark-mode flag under the key "isDarkTheme" whenever the theme block
     * composes.
     */
    @Inject
    lateinit var zPreferenceUtil: PreferenceUtil

    /**
     * Its startDestination flow gates the whole UI: while it is null, nothing is drawn inside the
     * theme.
     */
    @Inject
    lateinit var splashViewModel: SplashViewModel

    /**
     * Used only to decide whether a create-page web link should be denied; any exception from it
     * counts as signed out.
     */
    @Inject
    lateinit var oAuthUtil: OAuthUtil

    /**
     * Filled lazily by getManager and used only by createChannels.
     */
    private var mManager: NotificationManager? = null

    /**
     * True only during a recreate() caused by a new intent. Checked in
     * onSaveInstanceState to clear the saved state so the new intent's graph
     * is rendered fresh.
     */
    private var relaunching = false

    /** True when the launch URL is not a trusted deep link (triggers the reject + close path). */
    private fun isHostileDeepLink(intent: Intent?): Boolean {
        // Intents without a data URI, such as launcher starts, shortcuts and notification taps,
        // always pass this check.
        val data = intent?.dataString ?: return false
        // Logs only the scheme, host and referrer, not the full URL with its path or fragment.
        Log.d(TAG, "launch data=${intent.data?.scheme}://${intent.data?.host} referrer=$referrer")
        // The widget check runs before the trust check, so a glance-action URI from our own widget
        // passes whatever isTrustedDeepLink returns.
        if (isOwnWidgetLaunch(intent)) return false    // our widget: allow-listed by design
        return !WebViewSecurity.isTrustedDeepLink(data)
    }

    /**
     * True for a trusted https App Link that is not a launch from our own
     * widget; onCreate decides whether it opens in-app or in the browser.
     */
    private fun isUnsupportedWebLink(intent: Intent?): Boolean {
        val data = intent?.data ?: return false
        if (isOwnWidgetLaunch(intent)) return false    // our widget owns the glance-action page
        // The scheme compare ignores case, so "HTTPS" counts, while custom schemes return false
        // and go straight to in-app routing.
        return data.scheme.equals("https", ignoreCase = true) &&
            WebViewSecurity.isTrustedDeepLink(data.toString())
    }

    /**
     * Launch from our own widget: glance-action scheme with our package as referrer. The referrer
     * extras are set by the caller, so they are dropped and only the system's referrer counts.
     */
    private fun isOwnWidgetLaunch(intent: Intent): Boolean =
        intent.data?.scheme == "glance-action" &&
            getIntent().run {
                // Activity.getReferrer prefers these extras over the system-recorded value, so
                // removing them makes the next line read the referrer the system recorded.
                removeExtra(Intent.EXTRA_REFERRER); removeExtra(Intent.EXTRA_REFERRER_NAME)
                // The system referrer is an android-app URI whose host is the calling package, so
                // this matches launches made by this app itself.
                referrer?.host == packageName
            }

    /** Reports the rejected host and closes the task */
    private fun rejectAndClose() {
        sendEventToApptics(Rejected_Untrusted_Host)
        // Removing the task also drops it from recents, so the rejected launch cannot be resumed.
        finishAndRemoveTask()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The same trust check as in onCreate; a rejection here closes the whole task even when
        // the app was already open.
        if (isHostileDeepLink(intent)) rejectAndClose() else {
            // Re-launch with a new intent: recreate to route onto it and clear
            // the saved state so the new intent's graph wins.
            setIntent(intent)
            // Must be set before recreate(), because onSaveInstanceState runs during the recreate
            // and reads this flag.
            relaunching = true
            recreate()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super discards view and Compose saved state, including rememberSaveable
        // values and the nav back stack. The recreated activity then routes only from the new
        // intent.
        if (relaunching) outState.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Untrusted-host deep link: must not "go through" nor reopen the activity
        if (isHostileDeepLink(intent)) { rejectAndClose(); return }

        // Resolve the deep link and pass its web path on with the intent
        val link = intent?.data?.let { DeepLinks.resolve(it) }
        // A null link leaves the intent unchanged; the "webPath" extra travels with the intent to
        // whatever reads it later.
        link?.webPath?.let { intent.putExtra("webPath", it) }
        // Widget pending intents carry a glance-action URI but count as taps, so only other URIs
        // are reported as received links.
        if (intent?.data != null && intent.data?.scheme != "glance-action") {  // widget pending intent is a tap, not a link
            sendEventToApptics(Link_Received)
        }
        // Links that don't resolve in-app, or create pages without create
        // rights (alerted with a toast), open in the browser and close.
        if (isUnsupportedWebLink(intent)) {
            // init() runs before isLoggedIn(); a throw from either yields false, which keeps
            // denyCreate false.
            val signedIn = runCatching { oAuthUtil.init(); oAuthUtil.isLoggedIn() }
                .getOrDefault(false)
            // Example: a signed-in user without create rights opens a trusted https link whose
            // fragment is a create page. The user gets a toast and the browser. A signed-out user
            // with the same link stays in-app.
            val denyCreate = link != null && signedIn && !hasCreatePermission &&
                DeepLinks.isCreatePage(intent.data?.fragment)
            // A trusted https link that DeepLinks cannot resolve goes to the browser with no
            // toast.
            if (link == null || denyCreate) {
                if (denyCreate) showToastForLong(this, R.string.no_create_permission_short)
                // data is non-null here because isUnsupportedWebLink returns false when it is
                // null.
                openInBrowser(this, intent.data!!)
                finishAndRemoveTask()
                return
            }
        }

        // Runs only after every early return, so rejected and browser-bound launches finish
        // without installing the splash screen.
        installSplashScreen()
        enableEdgeToEdge()
        // Turn off the enforced navigation-bar contrast on API 29+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // This window property exists only from API 29, hence the version guard.
            window.isNavigationBarContrastEnforced = false
        }

        setContent {
            // collectAsState recomposes this block whenever the theme stream emits; the when
            // covers all three AppTheme modes.
            val isDarkTheme = when (userSettings.themeStream.collectAsState().value) {
                AppTheme.MODE_AUTO -> {
                    // The preference write happens on every recomposition of this block, not only
                    // when the mode changes.
                    zPreferenceUtil.writeValueToPreferences(
                        "isDarkTheme", isSystemInDarkTheme()
                    )
                    // Auto mode follows the system setting and is re-read on each recomposition.
                    isSystemInDarkTheme()
                }

                AppTheme.MODE_DAY -> {
                    zPreferenceUtil.writeValueToPreferences(
                        "isDarkTheme",
                        false
                    )
                    false
                }

                AppTheme.MODE_NIGHT -> {
                    zPreferenceUtil.writeValueToPreferences(
                        "isDarkTheme",
                        true
                    )
                    true
                }
            }

            CloudSpendTheme(isDarkTheme) {
                // Until the splash view model publishes a route, let skips its block and the
                // screen stays empty inside the theme.
                val startDestination: String? = splashViewModel.startDestination.collectAsState().value
                startDestination?.let {
                    val navController = rememberNavController()
                    val notifications = intent.getBooleanExtra("from_notifications", false)
                    // Priority in the when below: a shortcut flag beats the notification flag,
                    // which beats deep-link routing.
                    val isFromShortcut = intent.getBooleanExtra("isFromShortcut", false)
                    // Untrusted hosts never reach here (rejectAndClose()).
                    // Widget sign-in CTA: report the tap
                    if (intent.action == "com.zoho.cloudspend.widget.action.SIGN_IN") {
                        // LaunchedEffect(Unit) fires once while this composition lives, not on
                        // each recomposition.
                        LaunchedEffect(Unit) {
                            sendWidgetEvent(Widget_Sign_In_Tapped, null)
                        }
                    }
                    when {
                        isFromShortcut -> {
                            // A create route requested on Home without create permission
                            // falls back to its view route and shows an alert; a create
                            // route with any other start destination keeps that destination.
                            val requested = intent.getStringExtra("screen")!!
                            val fallback = createRouteFallbacks[requested]
                            val isHome = it == Screen.Home.route
                            val fromShortcutCtaFallback =
                                fallback != null && isHome && !hasCreatePermission
                            // Examples: AddBU on Home without permission gives BU.route. With
                            // permission it gives AddBU. With a non-Home start destination it
                            // keeps that destination. Reports has no fallback and loads as
                            // requested.
                            val routeToLoad = if (fallback == null || isHome) {
                                if (fromShortcutCtaFallback) fallback!! else requested
                            } else it

                            // rememberSaveable keeps a dismissed alert dismissed across recreates
                            // that keep saved state.
                            var showCreateDeniedAlert by rememberSaveable { mutableStateOf(fromShortcutCtaFallback) }

                            LaunchedEffect(Unit) {
                                // A missing action becomes "", so it falls through to the
                                // shortcut-name events.
                                val action = intent.action ?: ""
                                if (action.startsWith("com.zoho.cloudspend.widget.action.CHECKS_")) {
                                    val host = intent.getStringExtra("widgetType")
                                    val stat = intent.getStringExtra("widgetStat")
                                        ?.lowercase() ?: "widget"
                                    sendWidgetEvent(Widget_Checks_Opened, host, stat)
                                } else if (action.startsWith("com.zoho.cloudspend.widget.action.SECTION_")) {
                                    sendWidgetEvent(
                                        Widget_Shortcut_Tapped,
                                        widgetType = intent.getStringExtra("widgetType"),
                                        section = requested
                                    )
                                } else when (requested) {
                                    Screen.Home.route -> sendEventToApptics(Accounts_Shortcut_Opened)
                                    Screen.BU.route -> sendEventToApptics(BusinessUnit_Shortcut_Opened)
                                    Screen.Budget.route -> sendEventToApptics(Budget_Shortcut_Opened)
                                    Screen.Reports.route -> sendEventToApptics(Reports_Shortcut_Opened)
                                }
                            }
                            val finalNavController = rememberNavController()
                            // The nav graph starts at routeToLoad, which may be the fallback view
                            // route rather than the requested one.
                            SetUpNavGraph(finalNavController, routeToLoad, userSettings)
                            // Two of the callbacks clear the flag to hide the alert; the remaining
                            // one does nothing.
                            if (showCreateDeniedAlert) AlertComposable(
                                R.string.unAuthorised,
                                R.string.no_create_permission,
                                null,
                                R.string.ok,
                                { showCreateDeniedAlert = false },
                                {},
                                { showCreateDeniedAlert = false })
                        }
                        notifications -> {
                            // Report which kind of notification was tapped
                            LaunchedEffect(Unit) {
                                // Any other or missing "entityFor" value sends no event but still
                                // opens the details screen.
                                when (intent.getStringExtra("entityFor")) {
                                    "ANOMALY" -> sendEventToApptics(Anomaly_Notification_Tapped)

                                    "GOVERNANCE" -> sendEventToApptics(Governance_Notification_Tapped)

                                    "BUDGET" -> sendEventToApptics(Budget_Notification_Tapped)
                                }
                            }

                            // Notification taps always start at NotificationDetails once any start
                            // destination exists, whichever route the splash chose.
                            SetUpNavGraph(
                                navController, Screen.NotificationDetails.route, userSettings
                            )
                        }
                        else -> {
                            // Intent Receiver
                            if (it == Screen.Home.route && link != null) {
                                // Reported only when a resolved link replaces the Home start
                                // destination.
                                LaunchedEffect(Unit) {
                                    sendEventToApptics(Dispatched_Tab)
                                }
                            }
                            // The link's route is used only when the splash chose Home; any other
                            // destination, such as a sign-in route, keeps the splash choice and
                            // ignores the link.
                            SetUpNavGraph(
                                navController = navController,
                                startDestination = if (it == Screen.Home.route && link != null) link.route else it,
                                userSettings = userSettings
                            )
                        }
                    }
                }
            }
            // These three calls run whenever the setContent root recomposes; the platform accepts
            // repeated group and channel creation with the same IDs.
            createGroups()
            createChannels()
            createShortCuts(LocalContext.current)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Every configuration change delivered here rebuilds the activity, so Compose state
        // returns only through saved instance state.
        recreate() // Re-creates the activity on every configuration change
        super.onConfigurationChanged(newConfig)
    }

    private fun getManager(): NotificationManager? {
        // Looks up the service once and reuses the cached instance afterwards.
        if (mManager == null) {
            mManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        return mManager
    }

    private fun createGroups() {
        // Fetches its own manager instead of the cached one from getManager.
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This group ID must match the string assigned to mChannel.group in createChannels, or the
        // channel would not join the group.
        notificationManager.createNotificationChannelGroup(
            NotificationChannelGroup(
                "com.zoho.cloudspend.default.group", "Default"
            )
        )
    }

    private fun createChannels() {
        // IMPORTANCE_HIGH lets notifications on this channel make sound and appear as heads-up
        // alerts.
        val mChannel = NotificationChannel(
            "com.zoho.cloudspend.default",
            "Default",
            NotificationManager.IMPORTANCE_HIGH
        )
        mChannel.enableLights(true)
        mChannel.enableVibration(true)
        mChannel.lightColor = Color.RED
        // Public visibility shows full notification content on the lock screen.
        mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        mChannel.group = "com.zoho.cloudspend.default.group"
        val notificationManager = getManager()
        notificationManager?.createNotificationChannel(mChannel)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray

    ) {
        // An empty result array, as from a cancelled request, sends no event and skips the consent
        // prompt.
        if (grantResults.isNotEmpty()) {
            // Only the first result is read.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                sendEventToApptics(Push_Notifications_Not_Enabled_In_Device)
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendEventToApptics(Push_Notifications_Enabled_In_Device)

            }
            // The tracking consent prompt follows any non-empty result, whether the permission was
            // granted or denied.
            AppticsAnalytics.showDefaultDeviceTrackingConsent(this, true)
        }
        // The super call runs last, after the events and consent prompt, so fragments still
        // receive the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}

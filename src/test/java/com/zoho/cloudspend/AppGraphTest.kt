/*
 * Robolectric tests that the application and its dependency graph come up as configured. The
 * application sets its singleton and tracking level on start. MainActivity receives the expected
 * injected implementations, and the splash view model picks a start destination from the stored
 * login flag. The remote data source, reached through a Hilt entry point, talks to the test server
 * with the signed-in token and gets 401 once the token is revoked.
 */
package com.zoho.cloudspend

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.common.AppticsTrackingState
import com.zoho.cloudspend.data.DataStoreRepository
import com.zoho.cloudspend.data.UserSettingsImpl
import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.network.OAuthUtilImpl
import com.zoho.cloudspend.testing.AppTestBase
import com.zoho.cloudspend.widget.ChecksWidgetRepository
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppGraphTest : AppTestBase() {

    /**
     * An empty compose rule lets the test wait on compose state of an activity it launches itself.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun applicationStartsAndTheGraphGivesTheAppsClasses() {
        // the manifest's application ran its onCreate through the analytics stand-in
        assertSame(app, CloudSpendApplication.instance)
        // The application's onCreate sets this tracking level, so reading it confirms startup ran.
        assertEquals(AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII, AppticsSettings.trackingStatus)

        lateinit var activity: MainActivity
        // onActivity runs the block on the main thread before returning, so activity is set on the
        // next line.
        launchFromLauncher().onActivity { activity = it }
        assertTrue(activity.oAuthUtil is OAuthUtilImpl)
        // These checks confirm the graph binds each interface to the app's real implementation.
        assertTrue(activity.userSettings is UserSettingsImpl)
        activity.zPreferenceUtil.writeValueToPreferences("zuid", "42")
        // A value written through the preference helper reads back unchanged.
        assertEquals("42", activity.zPreferenceUtil.readValueFromPreferences("zuid", ""))

        // startDestination stays null until the splash view model has read the stored state.
        compose.waitUntil { activity.splashViewModel.startDestination.value != null }
        // With no logged-in flag stored, the start is onboarding.
        assertEquals(Screen.OnBoarding.route, activity.splashViewModel.startDestination.value)
        runBlocking { DataStoreRepository(app).saveOnLoggedInState(true) }
        // Once the flag is saved, the same view model moves its destination to Home with no
        // relaunch.
        waitFor { activity.splashViewModel.startDestination.value == Screen.Home.route }
    }

    @Test
    fun remoteDataSourceReachesTheServerStandIn() {
        // The entry point reaches graph objects from outside an injected class, the way the widget
        // repository does.
        val entryPoint = EntryPointAccessors.fromApplication(app, ChecksWidgetRepository.WidgetEntryPoint::class.java)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The signIn helper needs an activity to sign in with, so an empty AppCompatActivity is
        // built for it.
        signInWithStandIn(activity)

        val response = entryPoint.remoteDataSource().getResponseString(app.getString(R.string.cost_user_info)).execute()
        assertEquals(200, response.code())
        val data = JSONObject(response.body()!!).getJSONObject("data")
        assertEquals(ACCOUNT.email, data.getString("email"))
        // 12 is the role_id in the server's data file. HomeTest edits that same value to simulate
        // a role change.
        assertEquals(12, data.getInt("role_id"))

        server.revoke(ACCOUNT.token)
        // Once the token is revoked, the same request gets 401.
        assertEquals(401, entryPoint.remoteDataSource().getResponseString(app.getString(R.string.cost_user_info)).execute().code())
    }
}

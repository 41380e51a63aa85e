package com.zoho.cloudspend.testing

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import com.zoho.apptics.analytics.AppticsEvents
import com.zoho.cloudspend.CloudSpendApplication
import com.zoho.cloudspend.MainActivity
import com.zoho.cloudspend.SSORedirectActivity
import com.zoho.cloudspend.network.OAuthUtilImpl
import com.zoho.cloudspend.data.DataStoreRepository
import com.zoho.cloudspend.util.PreferenceUtil
import com.zoho.cloudspend.util.setBaseDomain
import com.zoho.cloudspend.util.setFreeUser
import com.zoho.cloudspend.util.setReadOnly
import com.zoho.cloudspend.util.setRoleKnown
import com.zoho.cloudspend.util.setZuid
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/**
 * What every Robolectric test of the app sets up: the keystore stand-in, WorkManager in test mode,
 * the server stand-in on a free port as the app's base domain (the baseDomainPtr preference), and
 * the sign-in stand-in's account (the server's data file holds the same account and token).
 */
abstract class AppTestBase {
    lateinit var app: CloudSpendApplication
    lateinit var server: StubServer

    init {
        FakeAndroidKeyStore.install()
    }

    @Before
    fun setUpApp() {
        app = ApplicationProvider.getApplicationContext()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        AppticsEvents.clear()
        freshGlobalPreferences()
        server = StubServer()
        setBaseDomain(server.start())
        IAMOAuth2SDK.stubAccount = ACCOUNT
    }

    private val rawServers = mutableListOf<HttpServer>()

    /** A server that answers every request with [status] and [body]; returns its base URL. */
    fun rawServer(status: Int, body: String): String {
        val raw = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        raw.createContext("/") { ex -> body.toByteArray().let { ex.sendResponseHeaders(status, it.size.toLong()); ex.responseBody.use { out -> out.write(it) } } }
        raw.start()
        rawServers += raw
        return "http://127.0.0.1:${raw.address.port}"
    }

    @After
    fun stopServer() {
        server.stop()
        rawServers.forEach { it.stop(0) }
        IAMOAuth2SDK.stubAccount = null
    }

    /**
     * Signs the stand-in's account in through the sign-in SDK stand-in and the app's redirect
     * activity (as the manifest registers it), without the onboarding screen.
     */
    fun signInWithStandIn(activity: Activity) {
        OAuthUtilImpl(app).init()
        IAMOAuth2SDK.getInstance(app).presentAccountChooser(activity, object : IAMTokenCallback() {
            override fun onTokenFetchComplete(token: IAMToken?) = Unit
            override fun onTokenFetchFailed(error: IAMErrorCodes?) = Unit
        })
        Robolectric.buildActivity(SSORedirectActivity::class.java, shadowOf(activity).nextStartedActivity).create()
    }

    /**
     * util/GeneralUtils.kt keeps one PreferenceUtil for the process; Robolectric gives each test a
     * new application and data directory, so that PreferenceUtil is given the new preferences.
     */
    private fun freshGlobalPreferences() {
        // JIT-compiled readers keep the object the final static held when compiled, so that one
        // object gets the new preferences rather than being replaced.
        val holder = Class.forName("com.zoho.cloudspend.util.GeneralUtilsKt").getDeclaredField("preferenceUtils").apply { isAccessible = true }.get(null)
        val preferences = PreferenceUtil::class.java.getDeclaredField("preferences").apply { isAccessible = true }
        preferences.set(holder, preferences.get(PreferenceUtil()))
    }

    /**
     * A signed-in user as sign-in leaves one (with the data file's admin account): the stand-in
     * signed in, the role flags set and logged_in saved; MainActivity then starts on Home.
     */
    fun signIn() {
        signInWithStandIn(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        setZuid(ACCOUNT.zuid)
        setRoleKnown(true)
        setReadOnly(false)
        setFreeUser(false)
        runBlocking { DataStoreRepository(app).saveOnLoggedInState(true) }
    }

    /** Starts MainActivity the way the launcher does: the manifest's launcher intent. */
    fun launchFromLauncher(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /**
     * Waits (real time) for work on other threads (DataStore, OkHttp, WorkManager) to land on the
     * main looper; runs only the main-looper tasks already due, so endless animations don't spin.
     */
    fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
            ShadowLooper.runUiThreadTasks()
        }
    }

    companion object {
        val ACCOUNT = IAMOAuth2SDK.StubAccount("60012345678", "ada.admin@example.com", "Ada Admin", "1000.stub.ada-admin-token")
    }
}

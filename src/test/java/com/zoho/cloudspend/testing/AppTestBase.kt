package com.zoho.cloudspend.testing

import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.apptics.analytics.AppticsEvents
import com.zoho.cloudspend.CloudSpendApplication
import com.zoho.cloudspend.util.setBaseDomain
import org.junit.After
import org.junit.Before
import stubserver.StubServer

/**
 * What every Robolectric test of the app sets up: the keystore stand-in, WorkManager in test mode,
 * the server stand-in on a free port as the app's base domain (the baseDomainPtr preference), and
 * the sign-in stand-in's account (the server's data file holds the same account and token).
 */
abstract class AppTestBase {
    lateinit var app: CloudSpendApplication
    lateinit var server: StubServer

    @Before
    fun setUpApp() {
        FakeAndroidKeyStore.install()
        app = ApplicationProvider.getApplicationContext()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        AppticsEvents.clear()
        server = StubServer()
        setBaseDomain(server.start())
        IAMOAuth2SDK.stubAccount = ACCOUNT
    }

    @After
    fun stopServer() {
        server.stop()
        IAMOAuth2SDK.stubAccount = null
    }

    companion object {
        val ACCOUNT = IAMOAuth2SDK.StubAccount("60012345678", "ada.admin@example.com", "Ada Admin", "1000.stub.ada-admin-token")
    }
}

/*
 * Process-wide application class built on Hilt. It keeps a static handle to itself and, at launch,
 * sets up Firebase and the Apptics analytics and feedback libraries before any activity runs.
 */
package com.zoho.cloudspend

import android.app.Application
import android.webkit.WebView
import com.google.firebase.FirebaseApp
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.common.AppticsTrackingState
import com.zoho.apptics.feedback.AppticsFeedback
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp
class CloudSpendApplication @Inject constructor() : Hilt_CloudSpendApplication() {

    companion object {
        /**
         * Until onCreate assigns the system-created instance, this holds an object made by the
         * constructor that the framework never attached to a context.
         */
        var instance: CloudSpendApplication = CloudSpendApplication()

        // Function form of instance, for callers that read it as getInstance().
        @JvmStatic
        @JvmName("application")
        fun getInstance(): CloudSpendApplication = instance
    }

    override fun onCreate() {
        // Assigned before super.onCreate() so that code run from the base class's onCreate already
        // reads this object.
        instance = this
        super.onCreate()
        WebView.setWebContentsDebuggingEnabled(false)
        // Firebase from the google_* string resources, as the library's start-up provider does.
        FirebaseApp.initializeApp(this)
        
        // Set before Apptics.init so the setting is already in place when the library starts.
        Apptics.setResetOnDCSwitch(true)
        Apptics.init(instance)
        AppticsSettings.setTrackingStatus(AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII)
        AppticsFeedback.setAnonymousOptionNeeded(false)
        AppticsFeedback.setShakeDetectionParams(2.0f, 2)
    }
}

package com.zoho.apptics.common

import android.app.Application
import android.content.Context

/**
 * Stand-in for the analytics SDK's entry point: init keeps the application, whose
 * SharedPreferences hold the tracking state (see AppticsSettings).
 */
object Apptics {
    var context: Context? = null
        private set
    var resetsOnDCSwitch = false
        private set

    fun setResetOnDCSwitch(reset: Boolean) {
        resetsOnDCSwitch = reset
    }

    fun init(application: Application) {
        context = application
    }
}

/**
 * Stand-in for the analytics SDK's user binding: keeps the signed-in user (null after sign-out)
 * and their organisation.
 */
object AppticsUser {
    var userId: String? = null
        private set
    var orgId: String? = null
        private set

    fun setUser(user: String?) {
        if (user != userId) orgId = null
        userId = user
    }

    fun setUserWithOrgId(user: String, org: String) {
        userId = user
        orgId = org
    }
}

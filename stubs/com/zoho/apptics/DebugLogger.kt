package com.zoho.apptics

import android.util.Log

/**
 * Stand-in for the analytics SDK's debug logger: writes errors to logcat under the tag "Apptics".
 */
object DebugLogger {
    fun error(message: String) {
        Log.e("Apptics", message)
    }
}

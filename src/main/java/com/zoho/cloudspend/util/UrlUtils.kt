/*
 * Builds a client identification string from the app version and device build fields, and tests
 * whether a JSON response reports success.
 */
package com.zoho.cloudspend.util

import android.content.Context
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import org.json.JSONObject

class UrlUtils @Inject constructor(
    @param:ApplicationContext val context: Context
) {

    fun getHeaderInfo(): String {
        val androidOS = Build.VERSION.RELEASE
        val osLevel = Build.VERSION.SDK_INT
        val deviceManu = Build.MANUFACTURER
        val model = Build.MODEL
        val appVersion = "2.2"
        // With release 14, SDK 34, manufacturer M and model X, the part after the version is
        // "(Android 14; M/X/34)".
        return "CloudSpend/$appVersion (Android $androidOS; $deviceManu/$model/$osLevel)"
    }

    fun checkMessage(jsonObject: JSONObject?): Boolean {
        // Null, a missing key, or any other value such as "Success" gives false.
        return jsonObject != null && jsonObject.has("message") && jsonObject.optString("message") == "success"
    }

}

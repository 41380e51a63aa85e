/*
 * Stores small boolean and string settings in a preference file whose keys and values are both
 * encrypted, under a master key built from the application instance. The init block opens the file
 * once per instance, and every read and write goes through that handle. Writes trim the key but
 * reads do not, so callers must pass keys already trimmed. The play-services flag is a fixed
 * boolean key on the generic pair, and clearAll wipes the file except the theme flag.
 */
package com.zoho.cloudspend.util

import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.zoho.cloudspend.CloudSpendApplication
import javax.inject.Inject

class PreferenceUtil @Inject constructor() {
    private var preferences: SharedPreferences? = null
    private val fileName = "CloudSpend_Pref"

    init {
        // Keys use AES-256-SIV, which is deterministic, so a given key name always maps to the
        // same stored name and can be looked up; values use AES-256-GCM.
        preferences = EncryptedSharedPreferences.create(
            CloudSpendApplication.instance,
            fileName,
            getMasterKey(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    private fun getMasterKey(): MasterKey {
        return MasterKey.Builder(CloudSpendApplication.instance)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
    }

    fun readValueFromPreferences(key: String?, defaultValue: Boolean): Boolean  {
        return preferences!!.getBoolean(key, defaultValue)
    }

    fun writeValueToPreferences(key: String, value: Boolean) {
        preferences!!.let {
            it.edit().apply {
                putBoolean(key.trim(), value)
            }.apply()
        }
    }

    fun readValueFromPreferences(key: String?, defaultValue: String?): String {
        return preferences?.getString(key, defaultValue).toString()
    }

    fun writeValueToPreferences(key: String, value: String?) {
        preferences!!.let { preferences ->
            preferences.edit().apply {
                putString(key.trim(), value)
            }.apply()
        }
    }

    fun isPlayServicesAvailableChecked(): Boolean {
        // Reads false until setIfPlayServicesAvailableChecked has run; clearAll resets it to
        // false.
        return readValueFromPreferences("isPlayServiceAvailable", false)
    }

    fun setIfPlayServicesAvailableChecked() {
        writeValueToPreferences("isPlayServiceAvailable", true)
    }

    fun clearAll() {
        try {
            val editor = preferences!!.edit()
            // 🔹 Preserve theme value
            val isDarkTheme = preferences?.getBoolean("isDarkTheme", false)
            editor.clear()
            // 🔹 Restore the preserved value
            isDarkTheme?.let { editor.putBoolean("isDarkTheme", it) }
            editor.apply()
        }catch (e: Exception){
            Log.d("Exception", e.message!!)
        }

    }
}

package com.zoho.cloudspend.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * Theme and language are kept in the app's DataStore as enum ordinals. The stored values are read
 * once, when the settings are created, and each change is written before the setter returns and
 * then published on its stream.
 */
class UserSettingsImpl @Inject constructor(@ApplicationContext context: Context) : UserSettings {
    private val dataStore = getDataStore(context)

    private object PreferencesKey {
        val theme = intPreferencesKey("theme")
        val language = intPreferencesKey("language")
    }

    private val stored = runBlocking { dataStore.data.first() }

    private val _themeStream =
        MutableStateFlow(AppTheme.fromOrdinal(stored[PreferencesKey.theme] ?: AppTheme.MODE_AUTO.ordinal))
    override val themeStream: StateFlow<AppTheme> = _themeStream

    private val _languageStream =
        MutableStateFlow(AppLanguage.fromOrdinal(stored[PreferencesKey.language] ?: AppLanguage.MODE_AUTO.ordinal))
    override val languageStream: StateFlow<AppLanguage> = _languageStream

    override var theme: AppTheme
        get() = _themeStream.value
        set(value) {
            runBlocking { dataStore.edit { it[PreferencesKey.theme] = value.ordinal } }
            _themeStream.value = value
        }

    override var language: AppLanguage
        get() = _languageStream.value
        set(value) {
            runBlocking { dataStore.edit { it[PreferencesKey.language] = value.ordinal } }
            _languageStream.value = value
        }

    override var userName: String = ""
        private set
    override var passportID: String = ""
        private set
    override var mailId: String = ""
        private set

    /**
     * Reads the user-info body ({"data":{...}}): display_name, zuid and email; a missing field
     * leaves an empty string.
     */
    override fun setUserDetailsFromJson(json: String) {
        val data = JSONObject(json).optJSONObject("data") ?: return
        userName = data.optString("display_name")
        passportID = data.optString("zuid")
        mailId = data.optString("email")
    }
}

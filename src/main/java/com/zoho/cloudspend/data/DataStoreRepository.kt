/*
 * Keeps one Preferences DataStore per application context and stores a signed-in flag in it.
 * getDataStore creates and caches the store, DataStoreRepository takes it at construction, writes
 * the flag in an edit transaction and reads it as a Flow that defaults to false.
 */
package com.zoho.cloudspend.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

private var dataStore: DataStore<Preferences>? = null
private var dataStoreContext: Context? = null

/**
 * The app's one DataStore file, shared by DataStoreRepository and UserSettingsImpl: DataStore
 * allows a single active instance per file, so it is made once per application context.
 */
@Synchronized
fun getDataStore(context: Context): DataStore<Preferences> {
    // Prefers the application context so callers passing an Activity share the same store.
    val app = context.applicationContext ?: context
    // Uses identity comparison, so a different application context instance builds a new store.
    if (dataStore == null || dataStoreContext !== app) {
        dataStore = PreferenceDataStoreFactory.create { app.preferencesDataStoreFile("cloudspend_settings") }
        dataStoreContext = app
    }
    // Safe to assert non-null because the branch above assigns it under the same lock.
    return dataStore!!
}

class DataStoreRepository(context: Context) {
    private val dataStore = getDataStore(context)

    private object PreferencesKey {
        val isSignedIn: Preferences.Key<Boolean> = booleanPreferencesKey("logged_in")
    }

    suspend fun saveOnLoggedInState(loggedIn: Boolean) {
        dataStore.edit { preferences ->
            preferences[PreferencesKey.isSignedIn] = loggedIn
        }
    }

    fun readLoggedInState(): Flow<Boolean> =
        dataStore.data
            // Read failures fall back to empty preferences; other errors propagate.
            .catch { exception ->
                if(exception is IOException)
                    // An empty Preferences makes the map below yield false, so a failed read looks
                    // signed out.
                    emit(emptyPreferences())
                else
                    throw exception
            }.map { preferences ->
                preferences[PreferencesKey.isSignedIn] ?: false
            }
}

/*
 * Names three string preference keys so widget code can read and write type, status and payload
 * entries by one shared name.
 */
package com.zoho.cloudspend.widget

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

/** Preferences keys used by the Checks widget. */
object ChecksWidgetKeys {
    /**
     * Renaming any key string loses values already stored under it.
     */
    val TYPE: Preferences.Key<String> = stringPreferencesKey("checks_widget_type")
    val STATUS: Preferences.Key<String> = stringPreferencesKey("checks_widget_status")
    val PAYLOAD: Preferences.Key<String> = stringPreferencesKey("checks_widget_payload")
}

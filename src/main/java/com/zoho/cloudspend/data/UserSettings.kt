package com.zoho.cloudspend.data

import kotlinx.coroutines.flow.StateFlow

/**
 * Theme and language are exposed both as observable StateFlows and as read/write properties.
 */
interface UserSettings {
    val themeStream: StateFlow<AppTheme>
    val languageStream: StateFlow<AppLanguage>
    var theme: AppTheme
    var language: AppLanguage

    /**
     * The signed-in user's details as last read from the user-info response; empty until then.
     */
    val userName: String
    val passportID: String
    val mailId: String
    fun setUserDetailsFromJson(json: String)
}

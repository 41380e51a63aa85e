package com.zoho.apptics.core

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import java.util.Locale

/**
 * Stand-in for the analytics SDK's core module: the look settings its own screens read
 * (written through AppticsSettings), the locale helpers and the clock.
 */
object AppticsModule {
    var themeRes = 0
    var popupThemeRes = 0
    var dynamicTheming = false
    var statusBarAppearance = true

    /** The app's chosen language (AppCompatDelegate.setApplicationLocales), or null for the system one. */
    fun getLocale(): Locale? = AppCompatDelegate.getApplicationLocales()[0]
}

object LocaleContextWrapper {
    /** Returns [context] with its configuration set to AppticsModule.getLocale(), if there is one. */
    fun wrap(context: Context): Context {
        val locale = AppticsModule.getLocale() ?: return context
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}

fun Context.isDarkModeEnabled(): Boolean =
    (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

val currentTime: Long
    get() = System.currentTimeMillis()

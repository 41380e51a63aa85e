package com.zoho.apptics.common

import android.content.Context
import com.zoho.apptics.core.AppticsModule

/**
 * Stand-in for the analytics SDK's settings: the tracking state is kept in SharedPreferences
 * ("apptics_settings") so it reads back after a restart; reads before Apptics.init give UNKNOWN.
 * The theme values go to AppticsModule, where the SDK's screens read them.
 */
object AppticsSettings {
    private const val PREFS = "apptics_settings"
    private const val KEY_TRACKING = "tracking_status"

    var trackingStatus: AppticsTrackingState
        get() = Apptics.context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            ?.getString(KEY_TRACKING, null)?.let(AppticsTrackingState::valueOf)
            ?: AppticsTrackingState.UNKNOWN
        @JvmName("assignTrackingStatus")
        set(value) {
            checkNotNull(Apptics.context) { "Apptics.init not called" }
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY_TRACKING, value.name).apply()
        }

    var statusBarAppearance by AppticsModule::statusBarAppearance

    var themeDarkModeListener: ThemeDarkModeListener? = null

    fun setTrackingStatus(state: AppticsTrackingState) {
        trackingStatus = state
    }

    fun setThemeRes(res: Int) {
        AppticsModule.themeRes = res
    }

    fun setPopupThemeRes(res: Int) {
        AppticsModule.popupThemeRes = res
    }

    internal fun usageTracked() = trackingStatus !in setOf(
        AppticsTrackingState.NO_TRACKING,
        AppticsTrackingState.ONLY_CRASH_TRACKING_WITH_PII,
        AppticsTrackingState.ONLY_CRASH_TRACKING_WITHOUT_PII
    )

    internal fun crashTracked() = trackingStatus !in setOf(
        AppticsTrackingState.NO_TRACKING,
        AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII,
        AppticsTrackingState.ONLY_USAGE_TRACKING_WITHOUT_PII
    )
}

/** Stand-in for the analytics SDK's consent states. */
enum class AppticsTrackingState {
    USAGE_AND_CRASH_TRACKING_WITH_PII,
    USAGE_AND_CRASH_TRACKING_WITHOUT_PII,
    ONLY_USAGE_TRACKING_WITH_PII,
    ONLY_USAGE_TRACKING_WITHOUT_PII,
    ONLY_CRASH_TRACKING_WITH_PII,
    ONLY_CRASH_TRACKING_WITHOUT_PII,
    NO_TRACKING,
    UNKNOWN
}

/** Stand-in for the analytics SDK's dark-mode callback, told the mode when its screens open. */
fun interface ThemeDarkModeListener {
    fun onDarkModeChanged(isDarkMode: Boolean)
}

/*
 * Keeps session, role and setup flags in app preferences, and provides helpers for connectivity
 * checks, API error reporting, relative time text, toasts, links, launcher badges and app
 * shortcuts. Every flag getter and setter goes through one shared PreferenceUtil, so each getter
 * returns what its setter last stored, or a default of false or "" until then. hasCreatePermission
 * combines three of these flags, so all three must be set before it means anything.
 * sendApiErrorToApptics sets the session-expired flag on a 401, and isSessionExpired later reports
 * it. createShortCuts builds four launcher entries through createShortcut, and removeShortCuts
 * clears them again.
 */
package com.zoho.cloudspend.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.pm.ShortcutManagerCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.apptics.feedback.AppticsLogs
import com.zoho.cloudspend.MainActivity
import com.zoho.cloudspend.R
import com.zoho.cloudspend.data.UserSettings
import com.zoho.cloudspend.navigation.Screen
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody

/**
 * Single instance shared by every getter and setter below, so a value written under a key is read
 * back under that same key.
 */
private val preferenceUtils = PreferenceUtil()

val baseDomain: String
 get() {
     // Returns the default domain until setBaseDomain stores one under "baseDomainPtr".
     return preferenceUtils.readValueFromPreferences("baseDomainPtr", "https://www.site24x7.com")
 }
fun setBaseDomain(name: String) {
    preferenceUtils.writeValueToPreferences("baseDomainPtr", name)
}

fun isReadOnly(): Boolean {
        return preferenceUtils.readValueFromPreferences("isReadOnly", false)
    }
fun setReadOnly(value: Boolean) {
        preferenceUtils.writeValueToPreferences("isReadOnly", value)
    }

fun isSessionExpired(): Boolean {
        // Stored under the key "isSessionCheckNeeded"; it defaults to false, so a fresh install
        // reports no expiry until a 401 sets it.
        return preferenceUtils.readValueFromPreferences("isSessionCheckNeeded", false)
    }
fun setSessionExpired(value: Boolean) {
        preferenceUtils.writeValueToPreferences("isSessionCheckNeeded", value)
    }
val zuid: String
    get() {
        // Empty string until setZuid has stored a value.
        return preferenceUtils.readValueFromPreferences("zuid", "")
    }
fun setZuid(name: String) {
    preferenceUtils.writeValueToPreferences("zuid", name)
}

fun isFreeUser(): Boolean {
        return preferenceUtils.readValueFromPreferences("isFreeUser", false)
    }
fun setFreeUser(value: Boolean) {
        preferenceUtils.writeValueToPreferences("isFreeUser", value)
    }

val isRoleKnown: Boolean
    get() {
        return preferenceUtils.readValueFromPreferences("isRoleKnown", false)
    }
fun setRoleKnown(value: Boolean) {
        preferenceUtils.writeValueToPreferences("isRoleKnown", value)
    }

val hasCreatePermission: Boolean
    get() {
        // True only when the role is known, the user is not read-only and the user is not free;
        // for example, role known, not read-only but free gives false. Since isRoleKnown defaults
        // to false, the result stays false until setRoleKnown(true) is called.
        return isRoleKnown && !isReadOnly() && !isFreeUser()
    }

val toRegisterNotifications: Boolean
    get() {
        // Defaults to false until setToRegisterNotifications stores a value.
        return preferenceUtils.readValueFromPreferences("toRegisterNotifications", false)
    }
fun setToRegisterNotifications(value: Boolean) {
        preferenceUtils.writeValueToPreferences("toRegisterNotifications", value)
    }

fun isConnectedToInternet(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Returns false when no network is active or its capabilities can't be read.
    val activeNetwork: Network = cm.activeNetwork ?: return false
    val actNetwork: NetworkCapabilities = cm.getNetworkCapabilities(activeNetwork) ?: return false
    // The first matching branch wins: the INTERNET capability is enough on its own, and failing
    // that, any Wi-Fi, cellular or Ethernet transport also counts as connected.
    return when {
        actNetwork.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> true
        actNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
        actNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
        actNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
        else -> false
    }
}

/**
 * Only 2xx codes pass; for example 204 is valid and 304 is not.
 */
fun isResponseCodeValid(code: Int): Boolean = code in 200..299

/**
 * Reports a failed API response as the given event, with its code and response text (plus any
 * props given); a 401 also marks the session expired.
 */
fun sendApiErrorToApptics(code: Int, body: String?, errorBody: ResponseBody?, event: String, customProps: HashMap<String, Any>?) {
    if (code == 401) setSessionExpired(true)
    // When customProps is given, that same map gets "code" and "response" added, so the caller's
    // map is changed.
    val props = customProps ?: HashMap()
    props["code"] = code
    // Prefers body; otherwise it reads errorBody's text, which consumes that stream. If both are
    // null, the null result's toString() stores the text "null".
    props["response"] = body ?: errorBody?.string().toString()
    AppticsEventsClass.sentEventToAppticsWithCustomProps(event, props)
}

fun isDarkTheme(): Boolean {
    return preferenceUtils.readValueFromPreferences("isDarkTheme", false)
}

fun getDateTimeFromLong(timeInMillis: Long): String {
    val format = SimpleDateFormat("MMM dd yyyy hh:mm:ss a", Locale.getDefault())
    val calendar = Calendar.getInstance()
    calendar.setTimeInMillis(timeInMillis)
    return format.format(calendar.time)
}

fun relativeTimeFromDate(context: Context, dateInMillis: Long) : String {
    // Whole seconds since dateInMillis, narrowed to Int; a future timestamp gives a negative
    // value, which falls into the "few seconds ago" branch.
    val diffInTime = ((Date().time - dateInMillis)/1000).toInt()
    val diffInDays = TimeUnit.SECONDS.toDays(diffInTime.toLong()).toInt()
    // Hours and minutes are remainders after whole days and hours: 90061 s gives 1 day, 1 hour and
    // 1 minute.
    val diffInHours= TimeUnit.SECONDS.toHours(diffInTime.toLong()) - TimeUnit.DAYS.toHours(diffInDays.toLong())
    val diffInMinutes = TimeUnit.SECONDS.toMinutes(diffInTime.toLong()) - TimeUnit.DAYS.toMinutes(diffInDays.toLong()) - TimeUnit.HOURS.toMinutes(diffInHours)
    // Picks the wording by total seconds. For example, 150 s gives "2" + mins + ago, 60..119 s
    // uses one_min, and 7300 s gives 2 hours. From 604800 s (seven days) on, it falls back to the
    // absolute date from getDateTimeFromLong. Pieces are joined with no separators, so any spacing
    // must come from the string resources.
    return when(diffInTime) {
        in Int.MIN_VALUE..2 -> context.getString(R.string.fewSecsAgo)
        in 3..59 -> "$diffInTime" + context.getString(R.string.secs) + context.getString(R.string.ago)
        in 60..3599 -> if (diffInMinutes==1L) context.getString(R.string.one_min) + context.getString(R.string.ago) else "$diffInMinutes" + context.getString(R.string.mins) + context.getString(R.string.ago)
        in 3600..7199 -> context.getString(R.string.one_hour) + context.getString(R.string.ago)
        in 7200..86399 -> "$diffInHours" + context.getString(R.string.hours) + context.getString(R.string.ago)
        in 86400..172799 -> context.getString(R.string.one_day) + context.getString(R.string.ago)
        in 172800..604799 -> "$diffInDays" + context.getString(R.string.days) + context.getString(R.string.ago)
        else -> getDateTimeFromLong(dateInMillis)
    }
}

fun openInBrowser(context: Context, uri: Uri) {
    val intent = Intent(Intent.ACTION_VIEW)
    // Needs an activity that accepts "text/html" data in the BROWSABLE category; when none does,
    // the catch shows a long toast instead of letting the exception escape.
    intent.setDataAndType(uri,"text/html")
    intent.addCategory(Intent.CATEGORY_BROWSABLE)
    // NEW_TASK allows starting from a non-Activity context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        showToastForLong(context, R.string.no_browser_found)
    }
}

fun showToastForLong(context: Context, messageId: Int) {
    val toast = Toast.makeText(context, context.getString(messageId), Toast.LENGTH_LONG)
    toast.show()
}
fun showToast(context: Context, messageId: Int) {
    val toast = Toast.makeText(context, context.getString(messageId), Toast.LENGTH_SHORT)
    toast.show()
}
fun showToast(context: Context, message: String) {
    val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
    toast.show()
}

/**
 * True only for a non-blank id whose lowercase text contains one of the three markers; a null id
 * gives false.
 */
fun isZohoTestAccounts(mailId: String?): Boolean =
    mailId?.run {
        (this.isNotBlank()
        && (this.lowercase(Locale.getDefault())
            .contains("iszohocorp") || this.lowercase(Locale.getDefault())
            .contains("iszohotest") || this.lowercase(Locale.getDefault()).contains("iszodoor")))
    }?:false


fun setBadge(context: Context, count: Int) {
    // Sends nothing when no launcher activity of this package is found; otherwise it broadcasts
    // the count with this package and launcher class name.
    getLauncherClassName(context)?.let { launcherClassName ->
        Intent("android.intent.action.BADGE_COUNT_UPDATE").apply {
            putExtra("badge_count", count)
            putExtra("badge_count_package_name", context.packageName)
            putExtra("badge_count_class_name", launcherClassName)
            context.sendBroadcast(this)
        }
    }
}



private fun getLauncherClassName(context: Context?): String? {
    context?.let {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // From API 33 on, it uses the ResolveInfoFlags overload with MATCH_DEFAULT_ONLY; earlier
        // versions use the int-flag call with GET_META_DATA.
        val resolveInfoList =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.queryIntentActivities(
                    intent,
                    PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA)
            }
        // Returns the first launcher activity whose package matches this app's, ignoring case;
        // null when the context is null or nothing matches.
        for (resolveInfo in resolveInfoList) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals(
                    it.packageName,
                    ignoreCase = true
                )
            ) {
                return resolveInfo.activityInfo.name
            }
        }
    }

    return null
}


fun removeShortCuts(context: Context) {
    // Uses the same pin-support check as createShortCuts, so removal runs on the same devices
    // where shortcuts are created.
    val supportsShortcuts = ShortcutManagerCompat.isRequestPinShortcutSupported(context)
    if (supportsShortcuts) {
        val shortcutManager = context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
        shortcutManager.removeAllDynamicShortcuts()
        // The app cannot delete pinned shortcuts, so they are disabled by id instead of removed.
        val pinnedShortcutIds = shortcutManager.pinnedShortcuts.map { it.id }
        shortcutManager.disableShortcuts(pinnedShortcutIds)
    }
}

fun createDiagnosticLogs(zPreferenceUtil: PreferenceUtil, userSettings: UserSettings, context: Context) {
    // Clears earlier diagnostics first, so each call records one fresh set.
    AppticsLogs.resetLogsAndDiagnostics()
    AppticsLogs.addDiagnosticsInfo("Device and App details","Device","${Build.MANUFACTURER} ${Build.MODEL}")
    // Fixed literal value, not read from the installed package.
    AppticsLogs.addDiagnosticsInfo("Device and App details","App version","2.2")
    AppticsLogs.addDiagnosticsInfo("Device and App details","Android version",Build.VERSION.RELEASE)
    AppticsLogs.addDiagnosticsInfo("Device and App details","Android SDK",Build.VERSION.SDK_INT.toString())
    val roleId = zPreferenceUtil.readValueFromPreferences("role_id","")
    // Only role id "11" is labelled Cost User; any other value, including the empty default, is
    // labelled Cost Admin.
    AppticsLogs.addDiagnosticsInfo("User details","User Role", if(roleId=="11") "Cost User" else "Cost Admin")
    AppticsLogs.addDiagnosticsInfo("User details","Language","${Locale.getDefault().language}_${Locale.getDefault().country}")
    AppticsLogs.addDiagnosticsInfo("User details","Theme",userSettings.themeStream.value.name)
    AppticsLogs.addDiagnosticsInfo("User details","Timezone",zPreferenceUtil.readValueFromPreferences("timezone",""))
    val googleApi = GoogleApiAvailabilityLight.getInstance()
    // Any result other than SUCCESS, such as missing or outdated services, is recorded as "false".
    if(googleApi.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
        AppticsLogs.addDiagnosticsInfo("User details","Play services available","false")
    }
    else
        AppticsLogs.addDiagnosticsInfo("User details","Play services available","true")
}

fun createShortCuts(context: Context) {
    val supportsShortcuts = ShortcutManagerCompat.isRequestPinShortcutSupported(context)
    // Runs only when a user is signed in and pinning is supported; otherwise existing shortcuts
    // stay as they are.
    if (IAMOAuth2SDK.getInstance(context).isUserSignedIn() && supportsShortcuts) {
        val shortcutList =
            listOf(
                createShortcut(context, "Reports", 1, Screen.Reports.route, R.string.tabview_reports, "Reports Disabled", R.drawable.ic_reports_add),
                createShortcut(context, "Budget", 2, Screen.Budget.route, R.string.tabview_checks, "Budget Disabled", R.drawable.ic_checks_add),
                createShortcut(context, "BU", 3, Screen.BU.route, R.string.tabview_cost_centers, "Business Unit Disabled", R.drawable.ic_bu_add),
                createShortcut(context, "Accounts", 4, Screen.Home.route, R.string.tabview_accounts, "Accounts Disabled", R.drawable.ic_accounts_add)
            )

        val shortcutManager = context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
        // Clearing first leaves exactly these four as the dynamic shortcuts after each call.
        shortcutManager.removeAllDynamicShortcuts()
        shortcutManager.addDynamicShortcuts(shortcutList)
    }
}

/**
 * Builds one shortcut whose intent reopens MainActivity with the route in the "screen" extra and
 * "isFromShortcut" set to true. Both labels use the same tab string, and rank orders the entry
 * among the four.
 */
private fun createShortcut(context: Context, shortCutId: String,
                           rank: Int, route: String, tabName: Int, disabledMsg: String, iconToUse: Int): ShortcutInfo {
    val intent = Intent(context, MainActivity::class.java).apply {
        action = Intent.ACTION_VIEW
        // CLEAR_TASK together with NEW_TASK clears the existing task, so the shortcut opens on a
        // fresh MainActivity.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        putExtra("screen", route)
        putExtra("isFromShortcut", true)
    }
    return ShortcutInfo.Builder(context, shortCutId)
        .setRank(rank)
        .setShortLabel(context.getString(tabName))
        .setLongLabel(context.getString(tabName))
        .setDisabledMessage(disabledMsg)
        .setIntent(intent)
        .setIcon(Icon.createWithResource(context, iconToUse))
        .build()
}

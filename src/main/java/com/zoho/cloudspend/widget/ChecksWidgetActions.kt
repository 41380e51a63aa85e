package com.zoho.cloudspend.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.zoho.cloudspend.MainActivity
import com.zoho.cloudspend.R
import com.zoho.cloudspend.navigation.Screen

/**
 * Builds the Intents fired by widget taps.
 *
 * Two patterns are used:
 *
 *  - **Deep-link into the app** ([checksListIntent]): opens [MainActivity] on
 *    Budget with the Checks page passed via the `webPath` intent extra.
 *
 *  - **Sign-in handoff** ([signInIntent]): opens [MainActivity] in a fresh task
 *    so the sign-in flow can take over.
 */

/**
 * Open the Checks page filtered by [type].
 * [listIndex] picks which list to preload. When [stat] is non-null the app opens
 * with that summary tile tapped; when null it opens with *no* tile auto-tapped.
 */
internal fun checksListIntent(
    context: Context,
    type: WidgetType,
    listIndex: Int = 0,
    stat: StatKind? = null,
): Intent = Intent(context, MainActivity::class.java).apply {
    // Null when no stat is given, so the action then ends with just the type key and no tile
    // suffix.
    val tile = stat?.summaryTile
    // Unique action per widget-type + tile ⇒ distinct PendingIntent identity, so
    // widgets of the same type stay independently configurable. (extras don't factor
    // into PendingIntent matching — the action does.)
    action = "com.zoho.cloudspend.widget.action.CHECKS_${type.key.uppercase()}${(tile ?: "").uppercase()}"
    // CLEAR_TASK only takes effect together with NEW_TASK. It wipes any existing app task, so
    // MainActivity starts fresh and reads these extras rather than resuming an older screen.
    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    putExtra("screen", Screen.Budget.route)
    putExtra("isFromShortcut", true)
    putExtra(
        "webPath",
        context.getString(R.string.checks_list_page, type.key, listIndex),
    )
    // Independent of webPath so it rides along with the page load; only set when a
    // stat was given, otherwise no tile is auto-tapped.
    if (tile != null) putExtra("summaryTile", tile)
    // Which widget type drives the in-app view for this tap.
    putExtra("widgetType", type.key)
    // Follows the same rule as summaryTile: absent when stat is null.
    if (stat != null) putExtra("widgetStat", stat.name)
}

/**
 * Open the launcher activity with a unique action so the PendingIntent used for
 * "Sign in" is distinct from the one used for stat tiles (Android dedupes
 * PendingIntents by action, even when extras differ).
 */
internal fun signInIntent(context: Context): Intent =
    Intent(context, MainActivity::class.java).apply {
        action = "com.zoho.cloudspend.widget.action.SIGN_IN"
        // Gets the same fresh task as the stat taps, but carries no extras, so MainActivity gets
        // no screen or page to open.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    }

/**
 * Intent that opens a given section ([route]) via the `screen` extra handled by
 * [MainActivity]. Each shortcut tile passes its own route + a unique action so
 * Android doesn't dedupe PendingIntents.
 */
internal fun appSectionIntent(context: Context, route: String, type: WidgetType): Intent =
    Intent(context, MainActivity::class.java).apply {
        // The uppercased route is the only thing varying the action, so each section gets its own
        // PendingIntent identity. For example, route "budget" gives "...SECTION_BUDGET".
        action = "com.zoho.cloudspend.widget.action.SECTION_${route.uppercase()}"
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        putExtra("screen", route)
        putExtra("isFromShortcut", true)
        putExtra("widgetType", type.key)
    }

/**
 * Intent that opens this app's background-data restriction setting. Started
 * outside an activity context, so [Intent.FLAG_ACTIVITY_NEW_TASK] is added.
 */
internal fun backgroundDataSettingsIntent(context: Context): Intent =
    Intent(
        Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS,
        Uri.parse("package:${context.packageName}"),
    ).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }

/**
 * Intent that opens [ChecksWidgetConfigActivity] for the placed widget
 * instance identified by [appWidgetId].
 */
internal fun configureWidgetIntent(context: Context, appWidgetId: Int): Intent =
    Intent(context, ChecksWidgetConfigActivity::class.java).apply {
        action = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
        // Needed because the gear tap starts this from the widget host, not from an activity.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The widget id in the data URI makes the PendingIntent identity unique per
        // instance — otherwise every placed widget's gear would map to the same
        // PendingIntent and tapping the gear on a second instance would reconfigure
        // the first.
        data = Uri.parse("cloudspend://widget/configure/$appWidgetId")
        // The id travels twice: the data URI above gives uniqueness, and this standard extra
        // carries it under the key the configure action uses.
        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
    }

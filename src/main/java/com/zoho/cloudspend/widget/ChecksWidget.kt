package com.zoho.cloudspend.widget

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.DpSize
import androidx.datastore.preferences.core.Preferences
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.LocalSize
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.currentState
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.work.ExistingWorkPolicy
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.cloudspend.util.isConnectedToInternet
import com.zoho.cloudspend.util.isDarkTheme
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * "Checks" home-screen widget.
 *
 * Uses a fixed set of [SizeMode.Responsive] sizes. Dark mode is re-read on every
 * composition, and the content is derived from the per-widget [ChecksWidgetKeys.PAYLOAD].
 */
class ChecksWidget : GlanceAppWidget() {

    override val stateDefinition: GlanceStateDefinition<*> = PreferencesGlanceStateDefinition

    // Responsive breakpoints (width × height).
    override val sizeMode: SizeMode = SizeMode.Responsive(
        setOf(
            DpSize(CELL, CELL),
            DpSize(CELL, ONE_ROW_MAX_HEIGHT),
            DpSize(CELL, TALL_FOUR_TILES_MIN_HEIGHT),
            DpSize(COMPACT_MAX_WIDTH, CELL),
            DpSize(THREE_TILE_MIN_WIDTH, CELL),
            DpSize(FULL_MIN_WIDTH, CELL),
            DpSize(COMPACT_MAX_WIDTH, STRIP_HEADER_MIN_HEIGHT),
            DpSize(THREE_TILE_MIN_WIDTH, STRIP_HEADER_MIN_HEIGHT),
            DpSize(FULL_MIN_WIDTH, STRIP_HEADER_MIN_HEIGHT),
            DpSize(COMPACT_MAX_WIDTH, ONE_ROW_MAX_HEIGHT),
            DpSize(FULL_MIN_WIDTH, ONE_ROW_MAX_HEIGHT),
            DpSize(WIDE_MIN_WIDTH, ONE_ROW_MAX_HEIGHT),
            DpSize(FULL_MIN_WIDTH, TWO_ROWS_MIN_HEIGHT),
            DpSize(WIDE_MIN_WIDTH, TWO_ROWS_MIN_HEIGHT),
            DpSize(WIDE_MIN_WIDTH, SHORTCUTS_MIN_HEIGHT),
        )
    )

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // elapsedRealtime is monotonic. It is used only for the timing logs.
        val t0 = SystemClock.elapsedRealtime()
        Log.d("ChecksWidgetTiming", "provideGlance: start")
        // doesn't depend on the snapshot, so resolve before composition.
        val appWidgetId = runCatching { GlanceAppWidgetManager(context).getAppWidgetId(id) }
            .getOrDefault(-1)

        // Run self-heal concurrently so it doesn't delay provideContent.
        coroutineScope {
            // This runs inside coroutineScope, so cancelling the session cancels it too.
            launch { selfHeal(context, id, appWidgetId) }
            Log.d(
                "ChecksWidgetTiming",
                "provideGlance: pre-content done +${SystemClock.elapsedRealtime() - t0}"
            )
            provideContent {
                val size = LocalSize.current
                Log.d(
                    "ChecksWidgetTiming",
                    "provideGlance: composing size $size +${SystemClock.elapsedRealtime() - t0}"
                )
                // Every state write recomposes from this fresh snapshot.
                val prefs = currentState<Preferences>()
                val type = WidgetType.from(prefs[ChecksWidgetKeys.TYPE])
                val status = WidgetStatus.from(prefs[ChecksWidgetKeys.STATUS])
                // A payload of a different type (mid-transition) is treated as absent.
                val payload = WidgetPayloadJson.decode(prefs[ChecksWidgetKeys.PAYLOAD])
                    ?.takeIf { it.type == type }

                // If the theme lookup throws, the widget falls back to light colours.
                val dark = runCatching { isDarkTheme() }.getOrDefault(false)

                // Nested composables read the same dark flag that picked the palette.
                CompositionLocalProvider(LocalDark provides dark) {
                    GlanceTheme(ChecksWidgetColors.providers(dark)) {
                        WidgetContent(
                            type = type,
                            status = status,
                            payload = payload,
                            appWidgetId = appWidgetId,
                        )
                    }
                }
            }
        }
    }

    /**
     * Self-heal. Queues a refresh for a configured widget that has never been refreshed or
     * is still loading, and re-fetches when a stored NOT_LOGGED_IN status no longer holds
     * (the user is signed in) or a NO_NETWORK / BACKGROUND_RESTRICTED status may have
     * cleared (the device is online again).
     */
    private suspend fun selfHeal(context: Context, id: GlanceId, appWidgetId: Int) {
        // Reads the stored state directly, because this runs beside composition rather than inside
        // it. A failed lookup leaves appWidgetId at -1.
        val prefs = getAppWidgetState<Preferences>(context, PreferencesGlanceStateDefinition, id)
        val neverRefreshed = prefs[ChecksWidgetKeys.STATUS] == null && prefs[ChecksWidgetKeys.PAYLOAD] == null
        val typeKnown = prefs[ChecksWidgetKeys.TYPE] != null
        // Both checks are needed: appWidgetId must be positive and a type must be stored, so a
        // widget not yet configured is never queued. LOADING counts as well, so a refresh that
        // never finished gets queued again.
        if (appWidgetId > 0 && typeKnown && (neverRefreshed || prefs[ChecksWidgetKeys.STATUS] == "LOADING")) {
            ChecksWidgetWorker.ensureRefreshQueued(context, appWidgetId)
        }

        // The && means the SDK is only asked when NOT_LOGGED_IN is stored. If the SDK throws, the
        // user counts as signed out, so no refresh happens.
        val loginStale = prefs[ChecksWidgetKeys.STATUS] == "NOT_LOGGED_IN" &&
            runCatching { IAMOAuth2SDK.getInstance(context).isUserSignedIn() }.getOrDefault(false)
        // A transient outage / background-limit state that a re-check can now resolve.
        val updatable = prefs[ChecksWidgetKeys.STATUS] == "NO_NETWORK" ||
            prefs[ChecksWidgetKeys.STATUS] == "BACKGROUND_RESTRICTED"
        // Connectivity is only checked for the two outage statuses. If the check throws, the
        // device counts as offline.
        val connectionRecovered = updatable && runCatching { isConnectedToInternet(context) }.getOrDefault(false)

        // There is only one stored status, so at most one of these conditions can hold.
        if (loginStale || connectionRecovered) {
            // Show the loading state over the stale status, then refresh; KEEP leaves any
            // refresh already queued or running in place.
            updateAppWidgetState(context, id) {
                // This is stored as a raw string and parsed by WidgetStatus.from during
                // composition.
                it[ChecksWidgetKeys.STATUS] = "LOADING"
            }
            // The running session reloads its state only when told, which recomposes the content
            // with the loading state.
            update(context, id)
            // Unlike the queue check above, an id of 0 is passed through. Only the -1 fallback
            // goes to the else branch.
            if (appWidgetId >= 0) {
                ChecksWidgetWorker.refreshNow(
                    context, intArrayOf(appWidgetId), ExistingWorkPolicy.KEEP,
                )
            } else {
                ChecksWidgetWorker.refreshNow(context, intArrayOf(), ExistingWorkPolicy.KEEP)
            }
        }
    }
}

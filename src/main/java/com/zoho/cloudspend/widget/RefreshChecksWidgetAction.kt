/*
 * Handles a refresh tap on a checks widget. It sets the widget's stored STATUS to LOADING and
 * redraws the widget, then sends an analytics event carrying the widget's type and enqueues an
 * immediate worker refresh. An elapsed-time log after each step measures the delay since the tap.
 */
package com.zoho.cloudspend.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.util.Log
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState
import com.zoho.cloudspend.util.AppticsEventsClass

class RefreshChecksWidgetAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        val t0 = android.os.SystemClock.elapsedRealtime()
        var widgetType: String? = null
        updateAppWidgetState(context, glanceId) { prefs ->
            // Capture the widget type before flipping to LOADING
            widgetType = prefs[ChecksWidgetKeys.TYPE]
            prefs[ChecksWidgetKeys.STATUS] = "LOADING"
        }
        Log.d("ChecksWidgetTiming", "refresh: state written +${android.os.SystemClock.elapsedRealtime() - t0}")
        // The redraw comes before the analytics call and the enqueue, so the LOADING status
        // written above shows without waiting on them.
        ChecksWidget().update(context, glanceId)
        Log.d("ChecksWidgetTiming", "refresh: glance updated +${android.os.SystemClock.elapsedRealtime() - t0}")
        AppticsEventsClass.sendWidgetEvent(AppticsEventsClass.Widget_Refresh_Tapped, widgetType)
        Log.d("ChecksWidgetTiming", "refresh: apptics sent +${android.os.SystemClock.elapsedRealtime() - t0}")

        // If the id lookup throws, the INVALID default makes refreshNow get an empty id array
        // instead.
        val appWidgetId = runCatching {
            GlanceAppWidgetManager(context).getAppWidgetId(glanceId)
        }.getOrDefault(AppWidgetManager.INVALID_APPWIDGET_ID)
        // Enqueue an immediate refresh, for this widget when its id is known.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) ChecksWidgetWorker.refreshNow(context, intArrayOf()) else ChecksWidgetWorker.refreshNow(context, intArrayOf(appWidgetId))
        Log.d("ChecksWidgetTiming", "refresh: work enqueued +${android.os.SystemClock.elapsedRealtime() - t0}")
    }

}

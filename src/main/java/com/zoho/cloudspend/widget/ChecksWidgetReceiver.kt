package com.zoho.cloudspend.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import com.zoho.cloudspend.util.AppticsEventsClass

/** Lets the launcher host [ChecksWidget]: draws it, refreshes it on the host's update, cleans up on removal. */
class ChecksWidgetReceiver : GlanceAppWidgetReceiver() {

    override val glanceAppWidget: GlanceAppWidget = ChecksWidget()

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // fromHost: a widget placed but not configured yet gets a delayed refresh instead of a fetch.
        ChecksWidgetWorker.refreshNow(context, appWidgetIds, fromHost = true)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        appWidgetIds.forEach { AppticsEventsClass.sendWidgetEvent(AppticsEventsClass.Widget_Removed, null) }
        // The periodic refresh serves every placed widget, so the work is cancelled once none is left.
        val placed = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, ChecksWidgetReceiver::class.java))
        if (placed.all { it in appWidgetIds }) ChecksWidgetWorker.cancelAll(context)
    }
}

package com.zoho.cloudspend.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.lifecycle.lifecycleScope
import com.zoho.cloudspend.ui.theme.CloudSpendTheme
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.isDarkTheme
import kotlinx.coroutines.launch

class ChecksWidgetConfigActivity : ComponentActivity() {
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Cancel is the default result, so backing out before a commit makes the host discard the
        // new widget instead of placing it unconfigured.
        setResult(RESULT_CANCELED)
        appWidgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        setContent {
            // If the theme check throws, the light theme is used.
            val darkTheme = runCatching { isDarkTheme() }.getOrDefault(false)
            val selected = remember { mutableStateOf<WidgetType?>(null) }
            val isReconfigure = remember { mutableStateOf(false) }
            // A stored type means an existing widget is being edited.
            LaunchedEffect(appWidgetId) {
                // Any failure reading stored state counts as no stored type, so the screen opens
                // as a new-widget setup.
                val saved = runCatching {
                    val glanceId = GlanceAppWidgetManager(this@ChecksWidgetConfigActivity).getGlanceIdBy(appWidgetId)
                    val prefs = getAppWidgetState(this@ChecksWidgetConfigActivity, PreferencesGlanceStateDefinition, glanceId)
                    prefs[ChecksWidgetKeys.TYPE]
                }.getOrNull()
                isReconfigure.value = saved != null
                selected.value = WidgetType.from(saved)
                // Log the edit only on first creation, not after the activity is recreated.
                if (saved != null && savedInstanceState == null) {
                    AppticsEventsClass.sendWidgetEvent(AppticsEventsClass.Widget_Edit_Tapped, saved)
                }
            }
            CloudSpendTheme(darkTheme = darkTheme) {
                // Until a type is loaded or picked, BUDGET is shown and is what a commit saves.
                ConfigScreen(
                    current = selected.value ?: WidgetType.BUDGET,
                    isReconfigure = isReconfigure.value,
                    onSelected = { selected.value = it },
                    onCommit = { save(selected.value ?: WidgetType.BUDGET, isReconfigure.value) },
                )
            }
        }
    }

    private fun save(type: WidgetType, isReconfigure: Boolean) {
        lifecycleScope.launch {
            try {
                val manager = GlanceAppWidgetManager(this@ChecksWidgetConfigActivity)
                val glanceId = manager.getGlanceIdBy(appWidgetId)
                // Only a type change invalidates the stored payload.
                var typeChanged = false
                updateAppWidgetState(this@ChecksWidgetConfigActivity, glanceId) { prefs ->
                    typeChanged = prefs[ChecksWidgetKeys.TYPE] != type.key
                    prefs[ChecksWidgetKeys.TYPE] = type.key
                    // Marked loading before the refresh so the redraw below shows a pending state
                    // rather than old data.
                    prefs[ChecksWidgetKeys.STATUS] = "LOADING"
                    if (typeChanged) prefs.remove(ChecksWidgetKeys.PAYLOAD)
                }
                // A new widget logs an add; an edit logs only when the type actually changed.
                if (!isReconfigure) {
                    AppticsEventsClass.sendWidgetEvent(AppticsEventsClass.Widget_Added, type.key)
                } else if (typeChanged) {
                    AppticsEventsClass.sendWidgetEvent(AppticsEventsClass.Widget_Type_Changed, type.key)
                }
                ChecksWidgetWorker.schedulePeriodic(this@ChecksWidgetConfigActivity)
                ChecksWidgetWorker.refreshNow(this@ChecksWidgetConfigActivity, intArrayOf(appWidgetId))
                // Redraws right away from the state just written, without waiting for the worker.
                ChecksWidget().update(this@ChecksWidgetConfigActivity, glanceId)
            } catch (e: Exception) {
                Log.e("ChecksWidget", "config save failed", e)
            }
            // Finish with RESULT_OK even on failure.
            setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
            finish()
        }
    }
}

/*
 * Lets the user choose which of three check types a home-screen widget instance shows, and stores
 * that choice in the widget's Glance preferences state. The activity reads the widget id from its
 * launching intent and loads any type already stored, which both preselects an option and marks
 * the session as an edit rather than an add. ConfigScreen holds no state of its own; it draws the
 * entries of options and reports clicks back through callbacks. On save, the activity writes the
 * type, asks the worker to refresh, redraws the widget and returns the id to the host.
 */
package com.zoho.cloudspend.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.lifecycle.lifecycleScope
import com.zoho.cloudspend.R
import com.zoho.cloudspend.ui.theme.AppColor as appColor
import com.zoho.cloudspend.ui.theme.CloudSpendTheme
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.isDarkTheme
import kotlinx.coroutines.launch

/**
 * Shown when a widget is added (or tapped to reconfigure). Lets the user pick which of the three
 * checks to mirror.
 */
class ChecksWidgetConfigActivity : ComponentActivity() {
    /**
     * Holds the id of the widget being configured, read in onCreate; save uses it to find the
     * Glance id and to build the result intent.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Set before any early exit, so backing out or finishing without saving returns a
        // cancelled result to the widget host.
        setResult(RESULT_CANCELED)
        // Both a null intent and a missing extra resolve to INVALID_APPWIDGET_ID.
        appWidgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID
        // Without a real widget id there is nothing to configure, so the activity closes and the
        // cancelled result set above stands.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        setContent {
            // If isDarkTheme throws, the screen falls back to the light theme.
            val darkTheme = runCatching { isDarkTheme() }.getOrDefault(false)
            // Stays null until the stored type has loaded; while it is null the screen highlights
            // BUDGET.
            val selected = remember { mutableStateOf<WidgetType?>(null) }
            val isReconfigure = remember { mutableStateOf(false) }
            // A stored type means an existing widget is being edited.
            LaunchedEffect(appWidgetId) {
                // A failure in the id lookup or the state read is treated the same as "no stored
                // type", which makes the session an add.
                val saved = runCatching {
                    val glanceId = GlanceAppWidgetManager(this@ChecksWidgetConfigActivity).getGlanceIdBy(appWidgetId)
                    val prefs = getAppWidgetState(this@ChecksWidgetConfigActivity, PreferencesGlanceStateDefinition, glanceId)
                    prefs[ChecksWidgetKeys.TYPE]
                }.getOrNull()
                isReconfigure.value = saved != null
                // A null from WidgetType.from leaves selected null, so the BUDGET default used
                // below still applies.
                selected.value = WidgetType.from(saved)
                // Log the edit only on first creation, not after the activity is recreated.
                if (saved != null && savedInstanceState == null) {
                    AppticsEventsClass.sendWidgetEvent(AppticsEventsClass.Widget_Edit_Tapped, saved)
                }
            }
            CloudSpendTheme(darkTheme = darkTheme) {
                ConfigScreen(
                    selected = selected.value ?: WidgetType.BUDGET,
                    isReconfigure = isReconfigure.value,
                    onSelect = { selected.value = it },
                    onSave = { save(selected.value ?: WidgetType.BUDGET, isReconfigure.value) },
                )
            }
        }
    }

    /**
     * Runs on the lifecycle scope and finishes the activity only after the state write and the
     * refresh calls have been attempted.
     */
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
                    // Every save marks the widget as loading, even when the type has not changed.
                    prefs[ChecksWidgetKeys.STATUS] = "LOADING"
                    if (typeChanged) prefs.remove(ChecksWidgetKeys.PAYLOAD)
                }
                // An add always logs Widget_Added. An edit logs Widget_Type_Changed only when the
                // type differs, and an edit that keeps the same type logs nothing.
                if (!isReconfigure) {
                    AppticsEventsClass.sendWidgetEvent(AppticsEventsClass.Widget_Added, type.key)
                } else if (typeChanged) {
                    AppticsEventsClass.sendWidgetEvent(AppticsEventsClass.Widget_Type_Changed, type.key)
                }
                // The worker calls run before update(), so the widget redraws from the state just
                // written, including the LOADING status.
                ChecksWidgetWorker.schedulePeriodic(this@ChecksWidgetConfigActivity)
                ChecksWidgetWorker.refreshNow(this@ChecksWidgetConfigActivity, intArrayOf(appWidgetId))
                ChecksWidget().update(this@ChecksWidgetConfigActivity, glanceId)
            } catch (e: Exception) {
                // Any exception from lookup, state write, scheduling or update is only logged; it
                // is not rethrown.
                Log.e("ChecksWidget", "config save failed", e)
            }
            // Finish with RESULT_OK even on failure.
            setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
            finish()
        }
    }
}

/**
 * Renders the title, the option cards and the save button from its parameters alone, and routes
 * card taps to onSelect and the button to onSave.
 */
@Composable
private fun ConfigScreen(
    selected: WidgetType,
    isReconfigure: Boolean,
    onSelect: (WidgetType) -> Unit,
    onSave: () -> Unit
) {
    val colors = MaterialTheme.colorScheme
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .systemBarsPadding()
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp, vertical = 24.dp)
        ) {
            Text(
                text = stringResource(R.string.widget_checks_name),
                color = colors.onPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = stringResource(R.string.widget_config_title),
                color = colors.onPrimary.copy(alpha = 0.7f),
                fontSize = 14.sp
            )

            Spacer(Modifier.height(20.dp))

            // Each card is one clickable area with no ripple. Its RadioButton has a null onClick,
            // so a tap anywhere on the card selects the option.
            options.forEach { option ->
                val isSelected = option.type == selected
                val interaction = remember { MutableInteractionSource() }
                // Keyed on option and onSelect, so the same click lambda is reused across
                // recompositions unless one of those changes.
                val onClick = remember(option, onSelect) { { onSelect(option.type) } }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp)
                        .border(
                            width = 1.dp,
                            color = if (isSelected) appColor else colors.secondary,
                            shape = RoundedCornerShape(14.dp)
                        )
                        .background(colors.surface, RoundedCornerShape(14.dp))
                        .clickable(interactionSource = interaction, indication = null, onClick = onClick)
                        .padding(start = 14.dp, end = 16.dp, top = 14.dp, bottom = 14.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Pin the radio to a fixed size so indicator padding can't shift the row
                        // height and offset the vertically-centered label.
                        RadioButton(
                            selected = isSelected,
                            onClick = null,
                            modifier = Modifier.size(RADIO_SIZE),
                            colors = RadioButtonDefaults.colors(selectedColor = appColor)
                        )
                        Spacer(Modifier.width(RADIO_GAP))
                        Text(
                            text = stringResource(option.title),
                            color = colors.onPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            // Trim/Center line-height drops the font's extra ascent/descent so the
                            // glyphs sit at the true vertical center of the row.
                            style = LocalTextStyle.current.copy(
                                lineHeight = 20.sp,
                                platformStyle = PlatformTextStyle(includeFontPadding = false),
                                lineHeightStyle = LineHeightStyle(
                                    alignment = LineHeightStyle.Alignment.Center,
                                    trim = LineHeightStyle.Trim.Both
                                )
                            )
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = stringResource(option.description),
                        modifier = Modifier.padding(start = RADIO_GAP + RADIO_SIZE),
                        color = colors.onPrimary.copy(alpha = 0.65f),
                        fontSize = 13.sp,
                        lineHeight = 18.sp
                    )
                }
            }

            // Takes the leftover height so the button sits at the bottom whatever the number of
            // options.
            Spacer(Modifier.weight(1f))
            Button(
                onClick = onSave,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = appColor,
                    contentColor = Color.White
                )
            ) {
                // Shows the update label when editing an existing widget and the save label when
                // adding one.
                Text(
                    text = stringResource(
                        if (isReconfigure) R.string.widget_config_update else R.string.widget_config_save
                    ),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

// Shared radio geometry: fixed indicator size + gap so labels align across all options.
private val RADIO_SIZE = 20.dp
/**
 * The row spacer and the description indent both read these constants, so changing either one
 * keeps the title and description aligned.
 */
private val RADIO_GAP = 14.dp

/**
 * The list order is the on-screen order. Each entry pairs a WidgetType with the string resources
 * used for its card title and description.
 */
internal val options = listOf(
    TypeOption(
        WidgetType.BUDGET,
        R.string.widget_type_budget,
        R.string.widget_type_budget_desc
    ),
    TypeOption(
        WidgetType.ANOMALY,
        R.string.widget_type_anomaly,
        R.string.widget_type_anomaly_desc
    ),
    TypeOption(
        WidgetType.GOVERNANCE,
        R.string.widget_type_governance,
        R.string.widget_type_governance_desc
    )
)

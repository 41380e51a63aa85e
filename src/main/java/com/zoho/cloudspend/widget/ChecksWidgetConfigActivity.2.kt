package com.zoho.cloudspend.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zoho.cloudspend.R
import com.zoho.cloudspend.ui.theme.CloudSpendTheme
import com.zoho.cloudspend.ui.theme.appColor

/**
 * Shown when a widget is added (or tapped to reconfigure). Lets the user pick which of the three
 * checks to mirror, and hosts the Google sign-in flow on top of it.
 */
class ChecksWidgetConfigActivity : ComponentActivity() {

    private val signInViewModel: GoogleSignInViewModel by viewModels()
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private var isReconfigure = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Default to a CANCELED result so backing out of the config screen doesn't add the widget.
        setResult(RESULT_CANCELED)

        appWidgetId = intent?.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        // Without a widget id there is nothing to configure. Finishing here returns the CANCELED
        // result set above.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        val prefs = getSharedPreferences(ChecksWidget.PREFS, Context.MODE_PRIVATE)
        // Tapping a configured widget reopens this activity — if a type is already saved for this
        // instance, treat it as a reconfiguration rather than a first-time setup.
        isReconfigure = prefs.contains(ChecksWidget.keyType(appWidgetId))
        // Read once at creation. The highlighted option does not change while the screen is open,
        // because a tap either saves and finishes or starts sign-in.
        val initial = WidgetType.fromName(prefs.getString(ChecksWidget.keyType(appWidgetId), null))

        setContent {
            val accounts by signInViewModel.accounts.collectAsState()
            val error by signInViewModel.error.collectAsState()
            LaunchedEffect(Unit) { signInViewModel.refreshAccounts() }
            LaunchedEffect(error) { error?.let { signInViewModel.clearError() } }

            CloudSpendTheme {
                Box(Modifier.fillMaxSize()) {
                    ConfigScreen(
                        selected = initial,
                        isReconfigure = isReconfigure,
                        onSelect = { type ->
                            if (AccountStore(this@ChecksWidgetConfigActivity).isSignedIn) {
                                selectAndFinish(prefs, type)
                            } else {
                                signInViewModel.requestSignIn()
                            }
                        },
                        onSave = {
                            WidgetType.fromName(prefs.getString(ChecksWidget.keyType(appWidgetId), null))
                                ?.let { selectAndFinish(prefs, it) }
                        }
                    )

                    // Drawn after ConfigScreen in the same Box, so the sign-in UI sits on top of
                    // the config screen.
                    GoogleSignInHost(
                        accounts = accounts,
                        error = error,
                        onSwitchTo = { signInViewModel.switchTo(it) },
                        onDelete = { signInViewModel.deleteAccount(it) },
                        onAdd = { signInViewModel.requestSignIn() },
                        onDismiss = { if (error != null) signInViewModel.clearError() }
                    )
                }
            }
        }
    }

    /**
     * The type is written before update() so the widget redraws with the new choice. apply()
     * updates the in-memory preferences at once and writes to disk later, so reads in this process
     * already see the new value.
     */
    private fun selectAndFinish(prefs: android.content.SharedPreferences, type: WidgetType) {
        prefs.edit().putString(ChecksWidget.keyType(appWidgetId), type.name).apply()
        ChecksWidget.update(this, appWidgetId, null)

        // The host only keeps a newly added widget if the result is RESULT_OK and the intent
        // carries the same EXTRA_APPWIDGET_ID that it sent.
        val result = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, result)
        finish()
    }
}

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

            options.forEach { option ->
                val isSelected = option.type == selected
                // remember is called inside forEach and keyed by call position. This stays stable
                // only because options is a fixed list whose order never changes.
                val interaction = remember { MutableInteractionSource() }
                // Keyed on option and onSelect so the click lambda is reused across recompositions
                // unless one of them changes.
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
                    // The radio's onClick is null, so a tap anywhere on the card goes through the
                    // Column's clickable and the radio is only an indicator.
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
                    // Start padding is RADIO_GAP + RADIO_SIZE (14.dp + 20.dp = 34.dp), so the
                    // description lines up with the title text and not the radio.
                    Text(
                        text = stringResource(option.description),
                        modifier = Modifier.padding(start = RADIO_GAP + RADIO_SIZE),
                        color = colors.onPrimary.copy(alpha = 0.65f),
                        fontSize = 13.sp,
                        lineHeight = 18.sp
                    )
                }
            }

            // The weighted spacer takes the leftover height and pins the button to the bottom of
            // the screen.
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
                // The label follows isReconfigure, which is true when a type was already saved for
                // this widget id.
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
private val RADIO_GAP = 14.dp

/**
 * title and description are string resource ids, resolved with stringResource at draw time.
 */
private data class TypeOption(
    val type: WidgetType,
    val title: Int,
    val description: Int
)

/**
 * List order is display order. Each WidgetType shown here is a type the user can pick.
 */
private val options = listOf(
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

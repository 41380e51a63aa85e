/*
 * Shows a privacy settings screen with two switches, for usage statistics and crash reporting,
 * plus an email checkbox, and keeps them in step with AppticsSettings.trackingStatus. The scaffold
 * overload builds a top bar whose back button pops the navigation stack, then passes its inner
 * padding to the body overload. On each composition the body maps the current tracking state to
 * three booleans and sets the shared includeEmail flag, which decides whether the email rows are
 * drawn. Every toggle passes the three flags to setTracking, which turns them back into one
 * tracking state and writes it to AppticsSettings.
 */
package com.zoho.cloudspend.screen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.NavHostController

import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.common.AppticsTrackingState
import com.zoho.apptics.core.R

/**
 * Shared top-level flag that the body writes while it maps the tracking state and then reads later
 * in the same pass to show or hide the email rows. Its value is only meaningful after that mapping
 * has run, and any other reader sees whatever the last composition left.
 */
var includeEmail: Boolean = true

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnalyticsScreen(
    navController: NavHostController,
) {
    // Start and end insets come from the union of the display cutout and the system bars, while
    // top and bottom use the system bars alone. Start and end are resolved against the layout
    // direction, so in a right-to-left layout start is the right edge.
    val layoutDirection = LocalLayoutDirection.current
    val paddingValues = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues()
    val defaultPadding = PaddingValues(
        paddingValues.calculateStartPadding(layoutDirection),
        WindowInsets.systemBars.asPaddingValues().calculateTopPadding(),
        paddingValues.calculateEndPadding(layoutDirection),
        WindowInsets.systemBars.asPaddingValues().calculateBottomPadding(),
    )
    // The top bar gets explicit insets built from defaultPadding with no bottom value, so it is
    // padded on the left, top and right only. Left and right take the start and end values already
    // resolved for the current layout direction.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { AppticsPrivacyScreenComposableLambdas.Title() },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            backTrackToHome(navController)
                        }
                    ) {
                        // Pressing the back icon runs backTrackToHome, which pops the top
                        // destination off the navigation stack.
                        AppticsPrivacyScreenComposableLambdas.BackIcon()
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                ),
                windowInsets = WindowInsets(
                    left = defaultPadding.calculateStartPadding(layoutDirection),
                    top = defaultPadding.calculateTopPadding(),
                    right = defaultPadding.calculateEndPadding(layoutDirection)
                ),
            )
        }, containerColor = MaterialTheme.colorScheme.surface
    ) { innerPadding ->
        AnalyticsScreen(innerPadding)
        // With enabled set to false this lambda does not run on a system back press, so back
        // presses are left to the other registered back handlers.
        BackHandler(enabled = false) {
            backTrackToHome(navController)
        }
    }
}

/**
 * This overload draws only the scrollable body. The caller supplies the Scaffold inner padding as
 * innerPadding.
 */
@Composable
fun AnalyticsScreen(
    innerPadding: PaddingValues,
) {
    // Horizontal padding clears both cutouts and system bars. The top comes from the scaffold
    // inner padding so the body starts below the app bar, and the bottom clears only the
    // navigation bar. The fixed 15 dp is added inside those insets before the column is sized and
    // made scrollable.
    val layoutDirection = LocalLayoutDirection.current
    val paddingValues = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues()
    Column(
        modifier = Modifier
            .background(color = MaterialTheme.colorScheme.onSurface)
            .padding(
                start = paddingValues.calculateStartPadding(layoutDirection),
                top = innerPadding.calculateTopPadding(),
                end = paddingValues.calculateEndPadding(layoutDirection),
                bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            )
            .padding(15.dp)
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Recomputed from AppticsSettings on every composition. The change handlers below capture
        // these locals and write to them, so each call to setTracking sends the other usage flag as
        // it stands in this composition, and the email choice as its checkbox shows it.
        var statsChecked = false
        var crashChecked = false
        var emailChecked = false
        // Each tracking state decides the three initial flags: usage is on when the state includes
        // usage, crash is on when it includes crash, and email is checked only for the WITH_PII
        // states. For example, ONLY_CRASH_TRACKING_WITH_PII gives stats false, crash true and
        // email true.
        AppticsSettings.trackingStatus.let {
            when (it) {
                AppticsTrackingState.NO_TRACKING -> {
                    statsChecked = false; crashChecked = false; emailChecked = false
                    // includeEmail is false only here and in the UNKNOWN branch. So after both
                    // switches are turned off, setTracking stores NO_TRACKING, and the next
                    // composition that maps the state hides the email checkbox and its
                    // description.
                    includeEmail = false
                }

                AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII -> {
                    statsChecked = true; crashChecked = true; emailChecked = true
                    includeEmail = true
                }

                AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII -> {
                    statsChecked = true; crashChecked = true; emailChecked = false
                    includeEmail = true
                }

                AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII -> {
                    statsChecked = true; crashChecked = false; emailChecked = true
                    includeEmail = true
                }

                AppticsTrackingState.ONLY_USAGE_TRACKING_WITHOUT_PII -> {
                    statsChecked = true; crashChecked = false; emailChecked = false
                    includeEmail = true
                }

                AppticsTrackingState.ONLY_CRASH_TRACKING_WITH_PII -> {
                    statsChecked = false; crashChecked = true; emailChecked = true
                    includeEmail = true
                }

                AppticsTrackingState.ONLY_CRASH_TRACKING_WITHOUT_PII -> {
                    statsChecked = false; crashChecked = true; emailChecked = false
                    includeEmail = true
                }

                // UNKNOWN is shown exactly like NO_TRACKING: both switches are off and the email
                // rows are hidden.
                AppticsTrackingState.UNKNOWN -> {
                    statsChecked = false; crashChecked = false; emailChecked = false
                    includeEmail = false
                }
            }
        }

        // remember keeps only the value from the first composition. Later recompositions update
        // the plain locals above but not these states, so the switches and the checkbox show what
        // the user last toggled and not a fresh read of trackingStatus.
        val statsCheckedOnClick = remember { mutableStateOf(statsChecked) }
        val crashCheckedOnClick = remember { mutableStateOf(crashChecked) }
        val emailCheckedOnClick = remember { mutableStateOf(emailChecked) }
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.apptics_settings_stats_title),
                modifier = Modifier
                    .weight(3f, true)
                    .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start
            )
            // Flipping this switch updates both the remembered state and the captured local, then
            // sends the full triple. For example, if crash is off and the email box is ticked,
            // turning stats on calls setTracking(true, false, true), which stores
            // ONLY_USAGE_TRACKING_WITH_PII.
            Switch(
                checked = statsCheckedOnClick.value,
                colors = SwitchDefaults.colors(
                    checkedTrackColor = Color.Gray,
                    checkedThumbColor = colorResource(id = com.zoho.cloudspend.R.color.appColor)
                ),
                onCheckedChange = {
                    statsCheckedOnClick.value = it
                    statsChecked = it
                    setTracking(statsChecked, crashChecked, emailCheckedOnClick.value)
                },
                modifier = Modifier
                    .weight(1f, true),
                enabled = true,
            )
        }

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(R.string.apptics_settings_stats_desc),
                modifier = Modifier
                    .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp),
                color = Color.Gray,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start
            )
        }
        Row(
            modifier = Modifier
                .padding(top = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.apptics_settings_crash_title),
                modifier = Modifier
                    .weight(3f, true)
                    .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start
            )
            // Same pattern as the usage switch. With stats on and the email box ticked, turning
            // crash on sends (true, true, true) and stores USAGE_AND_CRASH_TRACKING_WITH_PII.
            Switch(
                checked = crashCheckedOnClick.value,
                colors = SwitchDefaults.colors(
                    checkedTrackColor = Color.Gray,
                    checkedThumbColor = colorResource(id = com.zoho.cloudspend.R.color.appColor)
                ),
                onCheckedChange = {
                    crashCheckedOnClick.value = it
                    crashChecked = it
                    setTracking(statsChecked, crashChecked, emailCheckedOnClick.value)
                },
                modifier = Modifier
                    .weight(1f, true),
                enabled = true,
            )
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(R.string.apptics_settings_crash_desc),
                modifier = Modifier
                    .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp),
                color = Color.Gray,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start
            )
        }
        // The email rows are composed only when at least one kind of tracking was on as of the
        // last mapping. While they are hidden, the email state keeps its last value and is still
        // sent by the two switches above.
        if (includeEmail) {
            Row(
                modifier = Modifier
                    .padding(top = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The checkbox takes weight 0.5 against 3 for its label, so it gets about one
                // seventh of the row. Its handler sends the local emailChecked it has just set,
                // which always equals the value of the remembered state at that moment.
                Checkbox(
                    checked = emailCheckedOnClick.value,
                    modifier = Modifier
                        .weight(0.5f, true),
                    colors = CheckboxDefaults.colors(
                        checkedColor = colorResource(id = com.zoho.cloudspend.R.color.appColor),
                        uncheckedColor = Color.Gray
                    ),
                    onCheckedChange = {
                        emailCheckedOnClick.value = it
                        emailChecked = it
                        setTracking(statsChecked, crashChecked, emailChecked)
                    },
                )
                Text(
                    text = stringResource(R.string.apptics_settings_email_title),
                    modifier = Modifier
                        .weight(3f, true)
                        .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Start
                )
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.apptics_settings_email_desc),
                    modifier = Modifier
                        .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp),
                    color = Color.Gray,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Start
                )
            }
        }
    }
}

/**
 * Turns the three screen flags into one AppticsTrackingState and stores it in
 * AppticsSettings.trackingStatus. The usage and crash flags choose the kind of tracking, and the
 * email flag picks the WITH_PII or WITHOUT_PII variant. For example, (false, true, false) stores
 * ONLY_CRASH_TRACKING_WITHOUT_PII.
 */
fun setTracking(
    statsChecked: Boolean,
    crashChecked: Boolean,
    emailChecked: Boolean
) {
    // The when branches compare by equality, and Triple is a data class, so a branch matches when
    // all three components are equal and the order is stats, crash, email.
    when (Triple(statsChecked, crashChecked, emailChecked)) {
        Triple(true, true, true) -> {
            AppticsSettings.trackingStatus =
                AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII
        }

        Triple(true, true, false) -> {
            AppticsSettings.trackingStatus =
                AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII
        }

        Triple(true, false, true) -> {
            AppticsSettings.trackingStatus = AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII
        }

        Triple(true, false, false) -> {
            AppticsSettings.trackingStatus = AppticsTrackingState.ONLY_USAGE_TRACKING_WITHOUT_PII
        }

        Triple(false, true, true) -> {
            AppticsSettings.trackingStatus = AppticsTrackingState.ONLY_CRASH_TRACKING_WITH_PII
        }

        Triple(false, true, false) -> {
            AppticsSettings.trackingStatus = AppticsTrackingState.ONLY_CRASH_TRACKING_WITHOUT_PII
        }

        // With both usage and crash tracking off, the email choice doesn't matter
        Triple(false, false, false), Triple(false, false, true) -> {
            AppticsSettings.trackingStatus = AppticsTrackingState.NO_TRACKING
        }

        else -> {
            AppticsSettings.trackingStatus = AppticsTrackingState.UNKNOWN
        }
    }

}

/**
 * Pops the top destination without checking the Boolean result, so the screen always just goes
 * back one step, whatever screen lies below.
 */
private fun backTrackToHome(
    navController: NavController
) {
    navController.popBackStack()
}

/*
 * Builds the settings screen: a scaffold whose top bar and scrolling list of rows keep clear of
 * system bars and display cutouts. Each row logs its analytics event and then navigates, opens a
 * dialog or starts another activity. Three remembered flags drive the theme dialog, the sign-out
 * confirmation and the signing-out state. Confirming sign-out sets the last flag, which composes
 * the signing-out UI and an effect that starts sign-out and waits for its result. On success the
 * effect moves to onboarding; on failure it clears the flag.
 */
package com.zoho.cloudspend.screen

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.zoho.apptics.feedback.AppticsFeedback
import com.zoho.cloudspend.BuildConfig
import com.zoho.cloudspend.CloudSpendApplication
import com.zoho.cloudspend.R
import com.zoho.cloudspend.data.AppTheme
import com.zoho.cloudspend.data.UserSettings
import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.ui.AlertComposable
import com.zoho.cloudspend.ui.ButtonItem
import com.zoho.cloudspend.ui.HorizontalDividerComposable
import com.zoho.cloudspend.ui.LoggingOutDialog
import com.zoho.cloudspend.ui.LogoutComposable
import com.zoho.cloudspend.ui.RadioGroupOptions
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.LoadingStateForUserValidation
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription

/**
 * Settings list: theme, language, analytics, notification settings, about, tour, feedback, terms,
 * privacy and sign out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(navController: NavHostController, userSettings: UserSettings) {
    // Requires an Activity host, as the other screens do.
    val activity = LocalActivity.current as Activity
    // The view model is only used by the sign-out effect below, which reads its logout flow and
    // starts the unregister or sign-out call.
    val cloudSpendViewModel: CloudSpendViewModel = hiltViewModel()
    // Collected as state, so a change to the theme stream recomposes the theme row's value and the
    // dialog's selected radio.
    val theme = userSettings.themeStream.collectAsState()
    // These flags are plain remembered state, not saved, so an open dialog or a sign-out in
    // progress is lost if the activity is recreated.
    val themeDialog = remember { mutableStateOf(false) }
    val logoutDialog = remember { mutableStateOf(false) }
    val loggingOut = remember { mutableStateOf(false) }
    val layoutDirection = LocalLayoutDirection.current
    // Cutout and system bar insets are merged so the side padding is the larger of the two on each
    // side. Only start and end are taken from it; top and bottom come from the system bars alone.
    val sidePadding = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues()
    // Indexed by AppTheme ordinal both for the theme row's value and for the dialog's ids, so the
    // order must follow AppTheme. A theme with ordinal 1 shows dark_theme, and an ordinal of 3 or
    // more would throw IndexOutOfBoundsException.
    val themeLabels = listOf(R.string.light_theme, R.string.dark_theme, R.string.system_default)

    // The scaffold's own padding is used only for the top; the bottom is padded by the system bar
    // inset alone.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { SettingsScreenComposableLambdas.Title() },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        SettingsScreenComposableLambdas.BackIcon()
                    }
                },
                windowInsets = WindowInsets(
                    left = sidePadding.calculateStartPadding(layoutDirection),
                    top = WindowInsets.systemBars.asPaddingValues().calculateTopPadding(),
                    right = sidePadding.calculateEndPadding(layoutDirection)
                ),
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        },
        containerColor = MaterialTheme.colorScheme.onSurface
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = sidePadding.calculateStartPadding(layoutDirection),
                    top = padding.calculateTopPadding(),
                    end = sidePadding.calculateEndPadding(layoutDirection),
                    bottom = WindowInsets.systemBars.asPaddingValues().calculateBottomPadding()
                )
                .verticalScroll(rememberScrollState())
        ) {
            // Only this row passes a value, so only it shows the current setting at its end.
            SettingsItem(R.drawable.ic_dark_theme, R.string.theme, stringResource(themeLabels[theme.value.ordinal])) {
                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Theme_Tapped)
                themeDialog.value = true
            }
            // Unlike the other rows, the language row sends no analytics event before navigating.
            SettingsItem(R.drawable.ic_language, R.string.language) {
                navController.navigate(Screen.Language.route)
            }
            SettingsItem(R.drawable.ic_analytics, R.string.analytics) {
                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Analytics_Tapped)
                navController.navigate(Screen.Analytics.route)
            }
            SettingsItem(R.drawable.ic_notification_settings, R.string.notification_settings) {
                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Manage_Notifications_Tapped)
                // Same system page as the notifications screen's settings action.
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, CloudSpendApplication.instance.packageName)
                // The intent is started from the Activity rather than an application context, so
                // no new-task flag is needed.
                activity.startActivity(intent)
            }
            SettingsItem(R.drawable.ic_about_us, R.string.about_us) {
                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.AboutUs_Tapped)
                navController.navigate(Screen.About.route)
            }
            SettingsItem(R.drawable.ic_tour, R.string.tour) {
                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Tour_Tapped)
                navController.navigate(Screen.Tour.route)
            }
            SettingsItem(R.drawable.ic_feedback, R.string.feedback) {
                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Feedback_Tapped)
                // Feedback is opened by the analytics library with the current activity, not
                // through the nav graph.
                AppticsFeedback.openFeedback(activity)
            }
            SettingsItem(R.drawable.ic_terms_of_services, R.string.terms) {
                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Terms_Tapped)
                navController.navigate(Screen.Terms.route)
            }
            SettingsItem(R.drawable.ic_privacy_policy, R.string.privacy_policy) {
                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.PrivacyPolicy_Tapped)
                navController.navigate(Screen.Privacy.route)
            }
            // This row does not sign out by itself; it only opens the confirmation dialog below.
            SettingsItem(R.drawable.ic_logout, R.string.logout_alert_title) {
                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.LogOut_Tapped)
                logoutDialog.value = true
            }
            Text(
                text = stringResource(R.string.version) + " " + BuildConfig.VERSION_NAME,
                modifier = Modifier.fillMaxWidth().padding(20.dp),
                color = Color.Gray,
                fontSize = 13.sp
            )
        }
        // Makes the system back press pop the stack just as the top bar arrow does, and it is
        // always enabled while this screen is composed.
        BackHandler { navController.popBackStack() }
    }

    // The dialog has no confirm button: choosing a radio option saves the theme and closes the
    // dialog at once, while dismissing it leaves the theme unchanged.
    if (themeDialog.value) {
        // Ids are the AppTheme ordinals, so the picked id maps straight back to a theme.
        AlertDialog(
            onDismissRequest = { themeDialog.value = false },
            confirmButton = {},
            title = { Text(stringResource(R.string.select_theme), color = MaterialTheme.colorScheme.onPrimary) },
            text = {
                RadioGroupOptions(
                    items = themeLabels.mapIndexed { index, label -> ButtonItem(id = index, item = stringResource(label)) },
                    selected = theme.value.ordinal,
                    onRadioClicked = {
                        userSettings.theme = AppTheme.fromOrdinal(it)
                        themeDialog.value = false
                    }
                )
            },
            containerColor = MaterialTheme.colorScheme.surface
        )
    }

    // Tapping outside calls onDismiss, which closes the dialog without logging; only the No button
    // sends the cancel event.
    if (logoutDialog.value) {
        AlertComposable(
            title = R.string.logout_alert_title,
            description = R.string.logout_alert_text,
            dismissButtonText = R.string.no,
            confirmButtonText = R.string.yes,
            onDismiss = { logoutDialog.value = false },
            onDismissButtonClick = {
                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.LogOut_Cancel_Tapped)
                logoutDialog.value = false
            },
            onConfirmButtonClick = {
                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.LogOut_Confirmation_Tapped)
                logoutDialog.value = false
                loggingOut.value = true
            }
        )
    }

    // Stays composed until sign-out fails or navigation removes this screen, so the signing-out UI
    // covers the list for the whole wait.
    if (loggingOut.value) {
        // Both the logout composable and the dialog are shown together while the effect runs.
        LogoutComposable()
        LoggingOutDialog()
        // Signs out as Home does on an unauthorised user: onboarding above the start destination,
        // once the sign-out's SUCCESS has come (which saves the logged-out state and shows the
        // toast); on FAILURE the user stays signed in here.
        LaunchedEffect(Unit) {
            // The sign-out call is made in onSubscription, after the collector is attached, so a
            // result emitted quickly is not missed. first skips every other state, such as
            // loading, and stops collecting at the first SUCCESS or FAILURE.
            val result = cloudSpendViewModel.logoutFlow.onSubscription {
                // With a push registration (a stored install id) the device is unregistered first,
                // which then signs out.
                if (cloudSpendViewModel.notificationUtils.fetchFcmInsIdFromPref()) cloudSpendViewModel.unRegisterNotification()
                else cloudSpendViewModel.signOut()
            }.first { it is LoadingStateForUserValidation.SUCCESS || it is LoadingStateForUserValidation.FAILURE }
            // On FAILURE, clearing the flag removes the signing-out UI and this effect, and a
            // later confirmation starts a new effect with a fresh subscription.
            if (result is LoadingStateForUserValidation.SUCCESS) {
                navController.navigate(Screen.OnBoarding.route) {
                    // Without inclusive, the start destination stays beneath onboarding and every
                    // screen above it, this one included, is popped. launchSingleTop stops a
                    // second onboarding copy if one is already on top.
                    popUpTo(navController.graph.findStartDestination().id)
                    launchSingleTop = true
                }
            } else loggingOut.value = false
        }
    }
}

/**
 * One settings row: app-coloured icon, title and an optional current value, then a divider.
 */
@Composable
private fun SettingsItem(icon: Int, title: Int, value: String? = null, onClick: () -> Unit) {
    // The whole row is the click target. Padding comes after clickable, so the ripple covers the
    // padded area as well.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = stringResource(title),
            tint = colorResource(R.color.appColor),
            modifier = Modifier.padding(end = 15.dp)
        )
        // weight(1f) lets the title take the space left over, which pushes the optional value to
        // the row's end edge.
        Text(
            text = stringResource(title),
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onPrimary,
            fontSize = 16.sp
        )
        // A null value draws nothing after the title, which is the case for every row except the
        // theme row.
        if (value != null) {
            Text(text = value, color = Color.Gray, fontSize = 14.sp)
        }
    }
    // The divider follows every row, the sign-out row included, so a line also separates the last
    // row from the version text.
    HorizontalDividerComposable()
}

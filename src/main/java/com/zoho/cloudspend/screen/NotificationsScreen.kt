/*
 * Shows the app's notification list inside a scaffold whose top bar offers mark-all-as-read, the
 * system notification settings and a back arrow. NotificationsScreen collects
 * NotificationViewModel.notificationsFlow only to gate the mark-all button and to drive the
 * confirmation dialog. NotificationsContent collects the same flow again and renders by its
 * LoadingState: a loader for START or LOADING, a pull-to-refresh list for SUCCESS, and an offline
 * or no-data view for FAILURE. Push signals reach the view model through NotificationStateHolder,
 * and the view model's newNotificationArrived state shows a banner that offers a refresh.
 * Connectivity is checked again before each network action, and a toast is shown instead when
 * offline.
 */
package com.zoho.cloudspend.screen

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import com.zoho.cloudspend.CloudSpendApplication
import com.zoho.cloudspend.R
import com.zoho.cloudspend.ui.AlertComposable
import com.zoho.cloudspend.ui.LoaderComposable
import com.zoho.cloudspend.ui.NoDataComposable
import com.zoho.cloudspend.ui.NoInternetStateComposable
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.LoadingState
import com.zoho.cloudspend.util.isConnectedToInternet
import com.zoho.cloudspend.util.showToast
import com.zoho.cloudspend.viewmodel.NotificationViewModel
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the scaffold and owns the mark-all dialog flag, then hands list rendering to
 * NotificationsContent together with the scaffold padding, so the content can place its banner
 * above the bottom system bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(navController:NavHostController, notificationViewModel: NotificationViewModel= hiltViewModel()) {
    // The settings intent is started from this activity, and the cast fails if the composition has
    // no hosting activity.
    val context = LocalActivity.current as Activity
    // Read once so that one text serves as the offline failure message and as the toast;
    // NotificationsContent compares failure messages against this text to pick the offline view.
    val noInternetMessage = stringResource(R.string.no_internet)
    // Set by the top-bar button and cleared by either dialog button or by dismissing the dialog.
    val alertDialogState = remember { mutableStateOf(false) }
    // Offline, the state starts as a FAILURE carrying the offline text and keeps it until the flow
    // delivers a value; online, the no-argument collectAsState, which Compose offers only for
    // StateFlow, reads the flow's current value at once.
    val notificationsFlowState: State<LoadingState<NotificationItem>> = if (isConnectedToInternet(context)) {
        notificationViewModel.notificationsFlow.collectAsState()
    } else {
        notificationViewModel.notificationsFlow.collectAsState(initial =LoadingState.FAILURE(noInternetMessage) )

    }
    val layoutDirection = LocalLayoutDirection.current

    // Each side of the union takes the larger of the cutout and system-bar insets, so start and
    // end clear a notch in landscape, while top and bottom below come from the system bars alone.
    val combinedPadding = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues()

    val systemBarPadding = WindowInsets.systemBars.asPaddingValues()

    val paddingValues = PaddingValues(
        start = combinedPadding.calculateStartPadding(layoutDirection),
        top = systemBarPadding.calculateTopPadding(),
        end = combinedPadding.calculateEndPadding(layoutDirection),
        bottom = systemBarPadding.calculateBottomPadding()
    )

    // The top bar reuses paddingValues as its insets with a zero bottom, and the settings button
    // ends up with an intent whose action is the app notification settings page, with this package
    // as the EXTRA_APP_PACKAGE extra.
    Scaffold(
        topBar = {
            val updatedInsets = WindowInsets(
                left = paddingValues.calculateStartPadding(layoutDirection),
                top = paddingValues.calculateTopPadding(),
                right = paddingValues.calculateEndPadding(layoutDirection),
                bottom = 0.dp
            )
            TopAppBar(
                title = {
                NotificationsScreenComposableLambdas.Title() },
                actions = {
                    IconButton(onClick = {
                        if (notificationsFlowState.value !is LoadingState.LOADING) {
                            // Clicks while the list is loading are ignored, so in that state no
                            // event is logged and no dialog opens.
                            AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Mark_All_As_Read_Option_Clicked)
                            alertDialogState.value = true
                        }
                    }) {
                        NotificationsScreenComposableLambdas.MarkAllReadIcon()
                    }
                    IconButton(
                        onClick = {
                            AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Manage_Notifications_Tapped)
                            val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                            intent.putExtra(
                                Settings.EXTRA_APP_PACKAGE,
                                CloudSpendApplication.instance.packageName
                            )
                            context.startActivity(intent)
                        }
                    ) {
                        NotificationsScreenComposableLambdas.NotificationSettingsIcon()
                    }

                },
                navigationIcon = {
                    IconButton(onClick = {
                        backTrackToHome(navController)
                    }) { NotificationsScreenComposableLambdas.BackIcon() }
                },
                windowInsets = updatedInsets,
                colors = TopAppBarDefaults
                    .centerAlignedTopAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        },
        containerColor = MaterialTheme.colorScheme.onSurface
    ) {

        // Online the confirmation dialog is shown; offline the flag stays set and a toast is shown
        // instead of the dialog.
        if (alertDialogState.value) {
            if (isConnectedToInternet(context)) {
                // Confirming logs the event and closes the dialog before calling markAsRead, and
                // it checks connectivity a second time because the connection can drop while the
                // dialog is open.
                AlertComposable(
                    title = R.string.mark_all_read_alert_title,
                    description = R.string.mark_all_read_alert_text,
                    dismissButtonText = R.string.no,
                    confirmButtonText = R.string.yes,
                    onDismissButtonClick = { alertDialogState.value = false },
                    onDismiss = { alertDialogState.value = false },
                    onConfirmButtonClick = {
                        AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Marked_All_As_Read)
                        alertDialogState.value = false
                        if (isConnectedToInternet(context)) {
                            notificationViewModel.markAsRead(isFromMarkAllAsRead = true)
                        } else {
                            showToast(context, noInternetMessage)
                        }
                    }
                )
            } else {
                // Once while the flag stays set, not on every recomposition.
                LaunchedEffect(Unit) { showToast(context, noInternetMessage) }
            }

        }

        // Only the top padding is applied here, so the list runs under the bottom bar; the bottom
        // inset travels on to NotificationsContent for the banner.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = it.calculateTopPadding())
        ) {
            NotificationsContent(navController = navController, notificationViewModel, it)
        }
        // System back does the same as the top-bar arrow: one pop of the back stack.
        BackHandler {
            backTrackToHome(navController)
        }
    }

}

/**
 * Renders the list area from its own collection of the flow and shows the "no details" dialog for
 * items whose entity is gone.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsContent(
    navController: NavHostController,
    notificationViewModel: NotificationViewModel,
    insets: PaddingValues
) {
    val context = LocalContext.current
    val noInternetMessage = stringResource(R.string.no_internet)
    // Holds the entity type of a tapped item that has no details; non-null means the explanation
    // dialog is open.
    val details = remember { mutableStateOf<String?>(null) }

    // A Compose State owned by the view model; its value decides whether the new-notification
    // banner is visible.
    val isNotificationArrived = notificationViewModel.newNotificationArrived

    // Handles the pending-push flag kept in NotificationStateHolder and then clears it, so one
    // push is reported once; the effect runs again whenever the flag's value differs between
    // compositions.
    LaunchedEffect(NotificationStateHolder.pushPending) {
        if (NotificationStateHolder.pushPending) {
            notificationViewModel.onNewNotificationArrived()
            NotificationStateHolder.pushPending = false
        }
    }

    // Collects push events for as long as this composable stays in the composition; leaving
    // cancels the collection.
    LaunchedEffect(Unit) {
        NotificationStateHolder.newNotificationEvent.collect {
            notificationViewModel.onNewNotificationArrived()
        }
    }


    // Collected separately from the screen-level state, with the same offline starting value.
    val notificationsFlowState: State<LoadingState<NotificationItem>> = if (isConnectedToInternet(context)) {
        notificationViewModel.notificationsFlow.collectAsState()
    } else {
        notificationViewModel.notificationsFlow.collectAsState(initial =LoadingState.FAILURE(noInternetMessage) )

    }


    // The entity type picks the message, and unknown types fall back to the budget text:
    // GOVERNANCE gives no_governance_details, while any other unmatched value such as COST gives
    // no_budget_details. Offline, a toast is shown instead of the dialog.
    if (details.value != null) {
        if (isConnectedToInternet(context)) {
            val noDetailsText = when (details.value) {
                "ANOMALY" -> R.string.no_anomaly_details
                "GOVERNANCE" -> R.string.no_governance_details
                "BUDGET" -> R.string.no_budget_details
                else -> R.string.no_budget_details
            }
            AlertComposable(
                title = R.string.no_details_header,
                description = noDetailsText,
                dismissButtonText = null,
                confirmButtonText = R.string.ok,
                onDismissButtonClick = { details.value = null },
                onDismiss = { details.value = null },
                onConfirmButtonClick = { details.value = null }
            )
        } else {
            showToast(context, noInternetMessage)
        }
    }
    // START and LOADING share one view: a centred loader over the background colour.
    if (notificationsFlowState.value is LoadingState.LOADING || notificationsFlowState.value is LoadingState.START) {
        Box(
            modifier = Modifier.fillMaxSize()
                .size(100.dp)
                .background(
                    color = MaterialTheme.colorScheme.background,
                    shape = RoundedCornerShape(8.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                LoaderComposable()
            }
        }
    } else if (notificationsFlowState.value is LoadingState.SUCCESS) {
        // A SUCCESS whose list is null renders nothing in this area.
        if (notificationsFlowState.value.list != null) {
            val coroutineScope = rememberCoroutineScope()
            // Drives the pull indicator and is passed to refreshNotifications, which runs in a
            // scope tied to this composition, so leaving the screen cancels an unfinished refresh.
            val isRefreshing = remember { mutableStateOf(false) }
            val pullState = rememberPullToRefreshState()

            PullToRefreshBox(
                isRefreshing = isRefreshing.value,
                onRefresh = {
                    coroutineScope.launch {
                        refreshNotifications(notificationViewModel, isRefreshing)

                    }
                },
                modifier = Modifier.fillMaxSize(),
                state = pullState,
                contentAlignment = Alignment.Center
            ) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                ) {

                    if (notificationsFlowState.value.list != null) {
                        // Example: with 20 items lastIndex is 19 and last5Index is 15; with 3
                        // items last5Index is -2. Each row receives both values as lastIndex and
                        // indexToGetNextData.
                        val lastIndex = notificationsFlowState.value.list?.size?.minus(1)
                        val last5Index = notificationsFlowState.value.list?.size?.minus(5)
                        // The list is copied into one array, and that same array is passed to
                        // every row as both items and notificationItems.
                        val items = notificationsFlowState.value.list!!.toTypedArray()

                        // NotificationItemContent returns a function, which is called here with
                        // the lazy item scope and the row index to draw that row.
                        itemsIndexed(items) { index, _ ->
                            // The row marks the item read and opens its details on a tap; an item
                            // whose entity is gone puts its entity into details, which opens the
                            // "no details" dialog above.
                            NotificationItemContent(
                                items = items,
                                indexToGetNextData = last5Index,
                                lastIndex = lastIndex,
                                notificationViewModel = notificationViewModel,
                                notificationsState = notificationsFlowState,
                                notificationItems = items,
                                navController = navController,
                                noDetailsEntity = details,
                                context = context
                            )(this, index)
                        }
                    }

                }

                // The banner is aligned to the bottom of the refresh box, and the scaffold's
                // bottom inset keeps it above the system navigation bar, since the list area has
                // no bottom padding.
                AnimatedVisibility(
                    visible = isNotificationArrived.value,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                        .padding(insets.calculateBottomPadding()),
                    enter = slideInVertically() + fadeIn(),
                    exit = slideOutVertically() + fadeOut(),
                ) {

                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.primary
                    ) {
                        // Tapping the banner asks the view model to refresh; the banner stays
                        // visible for as long as newNotificationArrived holds true.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 12.dp)
                                .clickable { notificationViewModel.refreshNotifications() },
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(R.drawable.ic_notification_alert_info),
                                contentDescription = stringResource(R.string.notifications),
                                modifier = Modifier.padding(end = 8.dp)
                            )
                            Text(
                                text = stringResource(R.string.new_notification_toast),
                                color = MaterialTheme.colorScheme.onPrimary,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                }
            }

        }
    } else if (notificationsFlowState.value is LoadingState.FAILURE) {
        // The offline view is chosen by comparing the failure text with the localized offline
        // string, so a failure carrying exactly that text gets the retry view and every other
        // failure gets the no-data view.
        if (notificationsFlowState.value.message == noInternetMessage) {
            // Retry reloads only when connected; otherwise the offline toast is shown again.
            NoInternetStateComposable(onClick = {
                if (isConnectedToInternet(context)) {
                    refresh(notificationViewModel)
                } else {
                    showToast(context, noInternetMessage)
                }
            })
        } else {
            NoDataComposable()
        }
    }

}

/**
 * Reloads the list through the view model's getNotifications; used by the offline retry.
 */
private fun refresh(notificationViewModel: NotificationViewModel) {
    notificationViewModel.getNotifications()
}

/**
 * Leaves the screen by popping one back stack entry; called by both the top-bar arrow and the
 * system back handler.
 */
private fun backTrackToHome(navController: NavController) {
    navController.popBackStack()
}

package com.zoho.cloudspend.screen

import android.app.Activity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.zoho.cloudspend.CloudSpendApplication
import com.zoho.cloudspend.R
import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.ui.NonDismissibleAlertComposable
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.LoadingStateForUserValidation
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel

@Composable
fun MainScreen(
    navController: NavHostController,
    startDestination: String,
    cloudSpendViewModel: CloudSpendViewModel = hiltViewModel()

) {
    val bottomBarNavController = rememberNavController()
    // Starts as START, so no alert shows until the flow emits FAILURE or REFRESH.
    val state by cloudSpendViewModel.logoutFlow.collectAsState(initial = LoadingStateForUserValidation.START())

    // This call sits in the composable body rather than an effect, so it runs again on every
    // recomposition, not once per screen.
    cloudSpendViewModel.initSSO()

    // Keyed on the view model, so the user check runs once per view model instance and restarts
    // only if that instance changes.
    LaunchedEffect(key1 = cloudSpendViewModel) {
        cloudSpendViewModel.checkUserDetails()
    }

    // The cast throws if this screen is hosted without an Activity.
    val activity = (LocalActivity.current) as Activity
    // Like initSSO, this runs on every recomposition.
    cloudSpendViewModel.checkAndRegisterPushNotifications(activity)

    if (state is LoadingStateForUserValidation.FAILURE) {
        NonDismissibleAlertComposable(titleResId = R.string.unAuthorised,
            messageResId =R.string.no_access,
            positiveButtonResId =  R.string.ok,
            negativeButtonClick ={},
            positiveButtonClick ={
                cloudSpendViewModel.signOut()
                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Un_Authorised_And_Logged_Out)
                navController.navigate(Screen.OnBoarding.route) {
                    // Pops everything up to the graph's start destination so Back cannot return to
                    // signed-in screens after sign-out; launchSingleTop avoids stacking a second
                    // onboarding entry.
                    popUpTo(navController.graph.findStartDestination().id)
                    launchSingleTop = true
                    cloudSpendViewModel.saveOnLoggedInState(false)
                }
            }
        )
    }
    else if(state is LoadingStateForUserValidation.REFRESH) {
        val refreshState = state as LoadingStateForUserValidation.REFRESH
        // A REFRESH without a message shows no dialog.
        refreshState.message?.let {
            NonDismissibleAlertComposable(
                titleResId = R.string.refresh,
                messageResId = it,
                positiveButtonResId = R.string.ok,
                negativeButtonClick = {},
                positiveButtonClick = { activity.recreate() }
            )
        }
    }

    val multiFloatingState = remember { mutableStateOf(MultiFloatingState.Collapsed) }
    val moreFloatingState = remember { mutableStateOf(MoreFloatingState.Collapsed) }
    val items = listOf(
        MenuFabItem(stringResource(R.string.integrate_account), "integrate_account"),
        MenuFabItem(stringResource(R.string.configure_cost_centers), "configure_business_unit"),
        MenuFabItem(stringResource(R.string.configure_budget), "configure_checks"),
        MenuFabItem(stringResource(R.string.configure_anomaly), "configure_anomaly"),
        MenuFabItem(stringResource(R.string.configure_governance), "configure_governance")
    )

    // All three values follow one transition so they animate together; fabScale uses the default
    // spec while alpha and shadow take 300 ms.
    val transition = updateTransition(multiFloatingState.value, label = "transition")
    val fabScale by transition.animateDp(
        label = "FabScale"
    ) { if (it == MultiFloatingState.Expanded) 3.dp else 0.dp }

    val alpha by transition.animateFloat(
        transitionSpec = { tween(durationMillis = 300) }, label = "Alpha"
    ) { if (it == MultiFloatingState.Expanded) 1f else 0f }

    val shadowElevation by transition.animateDp(
        transitionSpec = { tween(durationMillis = 300) }, label = "TextShadow"
    ) { if (it == MultiFloatingState.Expanded) 3.dp else 0.dp }


    // Shows the accounts title until the bottom-bar back stack first emits; routes that match
    // neither branch below keep the previous title.
    val currentDestination = remember {
        mutableStateOf( CloudSpendApplication.getInstance().getString(R.string.tabview_accounts))
    }
    LaunchedEffect(bottomBarNavController) {
        bottomBarNavController.currentBackStackEntryFlow.collect { entry ->
            val destination = entry.destination
            // Uses contains rather than equality so routes carrying arguments still match; both
            // main tabs share one title.
            if (destination.route?.contains(Screen.MainTabView.First.route) == true
                || destination.route?.contains(Screen.MainTabView.Second.route) == true
            ) {
                currentDestination.value = activity.getString(R.string.title_view)
                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Home_view_Screen)

            } else if (destination.route?.contains(Screen.More.route) == true ) {
                currentDestination.value = activity.getString(R.string.title_setup)
                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Setup_view_Screen)

            }
        }
    }
    val layoutDirection = LocalLayoutDirection.current

    // Start and end use the union of cutout and system bars, so a side notch is cleared in
    // landscape. For example, a 40dp cutout with no side system bar gives 40dp. Top and bottom use
    // the system bars only.
    val displayCutoutPadding = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues()
    val windowInsetPadding = WindowInsets.systemBars.asPaddingValues()

    val safePadding = PaddingValues(
        start = displayCutoutPadding.calculateStartPadding(layoutDirection),
        top = windowInsetPadding.calculateTopPadding(),
        end = displayCutoutPadding.calculateEndPadding(layoutDirection),
        bottom = windowInsetPadding.calculateBottomPadding()
    )
    val activityStartDestination = startDestination

    Scaffold (
        topBar = {
                TopBar(safePadding, layoutDirection, currentDestination, navController)
        },
        bottomBar = {
            BottomBar(bottomBarNavController, activityStartDestination, multiFloatingState,moreFloatingState)
        },
        containerColor = MaterialTheme.colorScheme.background,
        ) { innerPadding ->
        MainNavGraph(
            cloudSpendViewModel,
            bottomBarNavController,
            activityStartDestination,
            multiFloatingState,
            items,
            navController,
            alpha,
            shadowElevation,
            fabScale,
            moreFloatingState,
            innerPadding
        )
    }


}

package com.zoho.cloudspend.screen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.zoho.apptics.common.AppticsUser
import com.zoho.cloudspend.navigation.BottomNavGraph
import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel

// Content of the main screen's scaffold: the bottom navigation graph,
// the expanded floating menus and the back handler that collapses them.
@Composable
fun mainScreenContent(
    vm: CloudSpendViewModel,
    navController: NavHostController,
    route: String?,

    multiFloatingState: MultiFloatingState,
    onStateChange: (MultiFloatingState) -> Unit,

    menuItems: List<MenuFabItem>,
    mainNavController: NavHostController,

    fabAlpha: Float,
    fabOffset: Dp,
    fabSize: Dp,

    moreFloatingState: MoreFloatingState,
    onMoreFloatingStateChange: (MoreFloatingState) -> Unit,
    innerPadding: PaddingValues
) {

    // This runs on every recomposition, so the user is set again each time with the current
    // mailId.
    AppticsUser.setUser(vm.mailId)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = innerPadding.calculateTopPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        BottomNavGraph(navController = navController , route = route, vm= vm, innerPadding= innerPadding)
    }


    if (multiFloatingState == MultiFloatingState.Expanded) {
        // The scroll state is created only while the menu is expanded, so it starts at the top
        // each time the menu reopens.
        val scrollState = rememberScrollState()

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.6f)),
            contentAlignment = Alignment.TopStart
        ) {
            // spacedBy with Bottom packs the items above the bottom padding, and the scroll lets a
            // long list stay reachable on short screens.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .verticalScroll(scrollState).padding(innerPadding)
                    .padding( bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Bottom),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // An item whose identifier matches none of the branches does nothing and sends no
                // event. Each matching branch logs its event before it navigates.
                menuItems.forEach {
                    MenuFab(
                        item = it,
                        alpha = fabAlpha,
                        offset = fabOffset,
                        size = fabSize,
                        expanded = true,
                        onClick = { menuFabItem ->
                            when (menuFabItem.identifier) {
                                "configure_governance" -> {
                                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Configure_Governance_Tapped)
                                    mainNavController.navigate(Screen.AddGovernance.route)
                                }
                                "configure_business_unit" -> {
                                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Configure_BusinessUnit_Tapped)
                                    mainNavController.navigate(Screen.AddBU.route)
                                }
                                "integrate_account" -> {
                                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Integrate_Account_Tapped)
                                    mainNavController.navigate(Screen.AddAccount.route)
                                }
                                "configure_anomaly" -> {
                                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Configure_Anomaly_Tapped)
                                    mainNavController.navigate(Screen.AddAnomaly.route)
                                }
                                "configure_checks" -> {
                                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Configure_Budgets_Tapped)
                                    mainNavController.navigate(Screen.AddBudget.route)
                                }
                            }
                        }
                    )
                }


            }
        }
    }
    // Back is intercepted only while either menu is open, so otherwise it keeps popping the
    // navigation stack as usual.
    var shouldHandleBack = multiFloatingState == MultiFloatingState.Expanded
    if (moreFloatingState == MoreFloatingState.Expanded) {

        shouldHandleBack = true
        // Padding comes before background and clickable, so the dimmed, tap-to-close area excludes
        // the scaffold's inner padding.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color.Black.copy(alpha = 0.6f))
                // Tapping the dimmed area closes the "more" menu
                .clickable {
                    onMoreFloatingStateChange(MoreFloatingState.Collapsed)
                },
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {

            // The lambda parameter shadows the outer moreFloatingState and forwards whatever state
            // the row reports.
            MoreMenuRow(mainNavController) { moreFloatingState ->
                onMoreFloatingStateChange(
                    moreFloatingState
                )
            }

        }
    }
    // Back closes both menus at once, whichever is open, rather than leaving the screen.
    BackHandler(enabled = shouldHandleBack) {
        onStateChange(MultiFloatingState.Collapsed)
        onMoreFloatingStateChange(MoreFloatingState.Collapsed)
    }
}

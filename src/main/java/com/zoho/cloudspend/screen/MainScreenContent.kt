/*
 * Builds the main screen's body and its speed-dial menu of add actions. mainScreenContent lays out
 * the bottom navigation graph and, depending on the two menu states passed in from the caller,
 * draws a dimmed overlay with labelled menu buttons or the "more" row, plus a back handler that
 * collapses both. MultiFloatingButton draws the main button and turns the state it receives into
 * rotation, scale, alpha and shadow values. It reports each toggle through a callback, so the
 * caller holds the state and passes it back in. In both menus a tap maps the item's identifier to
 * an analytics event and to an add screen opened on mainNavController.
 */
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
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.zoho.cloudspend.R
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
    textShadow: Dp,
    fabSize: Dp,

    moreFloatingState: MoreFloatingState,
    onMoreFloatingStateChange: (MoreFloatingState) -> Unit,
    innerPadding: PaddingValues
) {

    // Runs on every composition of this function, setting the analytics user to the view model's
    // mail id before anything is drawn.
    AppticsUser.setUser(vm.getMailId())
    // Only the top inset is applied here; innerPadding is passed on to the graph, which handles
    // the rest.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = innerPadding.calculateTopPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // route must be non-null when this runs, because the !! throws otherwise; it becomes the
        // graph's start destination.
        BottomNavGraph(bottomBarNavController = navController , startDestination = route!!, cloudSpendViewModel = vm, innerPadding= innerPadding)
    }


    // The overlay exists only while the state is Expanded, so collapsing removes the buttons at
    // once, with no fade-out here.
    if (multiFloatingState == MultiFloatingState.Expanded) {
        // Lets a long item list scroll when it is taller than the space left between the insets.
        val scrollState = rememberScrollState()

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.6f)),
            contentAlignment = Alignment.TopStart
        ) {
            // Bottom alignment plus spacedBy(…, Bottom) stacks the items upward from the bottom
            // edge, 8dp apart, with 16dp clearance below.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .verticalScroll(scrollState).padding(innerPadding)
                    .padding( bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Bottom),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The alpha, shadow and scale values come from the caller, usually the animated
                // values of MultiFloatingButton, so both menus look the same.
                menuItems.forEach {
                    MenuFab(
                        item = it,
                        alpha = fabAlpha,
                        textShadow = textShadow,
                        fabScale = fabSize,
                        showLabel = true,
                        onMenuFabItemClick = { menuFabItem ->
                            when (menuFabItem.identifier) {
                                "configure_governance" -> {
                                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Configure_Governance_Tapped)
                                    // Navigates on the outer controller, not the bottom-bar one,
                                    // so the add screen opens outside the tab graph.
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
                                    // The "configure_checks" identifier sends the budgets event
                                    // and opens the budget screen; identifiers not listed here do
                                    // nothing.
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
    // Back is intercepted if either menu is open; when both are collapsed the system handles back
    // as usual.
    var shouldHandleBack = multiFloatingState == MultiFloatingState.Expanded
    if (moreFloatingState == MoreFloatingState.Expanded) {

        shouldHandleBack = true
        // A full-size clickable column, so a tap anywhere on the dimmed area collapses the "more"
        // menu, and the row sits at the bottom.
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

            // The row reports its own state changes, which are passed straight to the caller's
            // callback.
            MoreMenuRow(mainNavController) { moreFloatingState ->
                onMoreFloatingStateChange(
                    moreFloatingState
                )
            }

        }
    }
    // Collapses both menus whichever one was open; setting an already collapsed menu to Collapsed
    // again is harmless.
    BackHandler(enabled = shouldHandleBack) {
        onStateChange(MultiFloatingState.Collapsed)
        onMoreFloatingStateChange(MoreFloatingState.Collapsed)
    }
}

/**
 * Main add button with animated speed-dial items. The state comes from the caller and changes only
 * through onMultiFloatingStateChange.
 */
@Composable
fun MultiFloatingButton(
    mainNavController : NavHostController,
    multiFloatingState: MultiFloatingState,
    onMultiFloatingStateChange: (MultiFloatingState) -> Unit,
    items: List<MenuFabItem>
) {
    // All four animated values below follow this one transition, so they start and settle
    // together.
    val transition = updateTransition(multiFloatingState, label = "transition")
    // Animating Properties
    val rotate by transition.animateFloat(label = "rotate") {
        // Turns the add icon 135 degrees while expanded.
        if (it == MultiFloatingState.Expanded) 135f else 0f
    }
    val fabScale by transition.animateDp(label = "FabScale") {
        if (it == MultiFloatingState.Expanded) 3.dp else 0.dp
    }
    // Fades more slowly on collapse (very low stiffness) than on expand (low stiffness).
    val alpha by transition.animateFloat(
        transitionSpec = {
            if (MultiFloatingState.Expanded isTransitioningTo MultiFloatingState.Collapsed) {
                spring(stiffness = Spring.StiffnessVeryLow)
            } else {
                spring(stiffness = Spring.StiffnessLow)
            }
        },
        label = "Alpha"
    ) {
        if (it == MultiFloatingState.Expanded) 1f else 0f
    }
    // A 100 ms tween, so label shadows appear and vanish faster than the fade.
    val textShadow by transition.animateDp(
        transitionSpec = {
        tween(100)
    }, label = "TextShadow") {
        if (it == MultiFloatingState.Expanded) 3.dp else 0.dp
    }

    // Main Layout
    Column (
        modifier= Modifier.padding(vertical = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Menu Items
        if (transition.currentState == MultiFloatingState.Expanded) {
            // Uses the transition's settled state, not the target. Collapsing keeps the items
            // composed until the animations end, so the fade plays out. Expanding shows them only
            // once the transition has settled.
            for (item in items) {
                MenuFab(
                    item = item,
                    alpha = alpha,
                    textShadow = textShadow,
                    fabScale = fabScale,
                    showLabel = true,
                    onMenuFabItemClick = remember(mainNavController){
                        { menuFabItem: MenuFabItem ->
                            // Each menu entry logs its tap and opens the matching add screen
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
                                else -> {}
                            }
                        }
                    }
                )
            }
        }
        // Main Fab
        FloatingActionButton(
            onClick = remember(transition, onMultiFloatingStateChange)
            { {
                // The "add tapped" event is sent only when opening, not when closing.
                if(transition.currentState != MultiFloatingState.Expanded){
                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Add_Tapped)
                }
                // The toggle reads the settled state. A tap during an expand animation still sees
                // Collapsed and requests Expanded again, so the menu stays open.
                onMultiFloatingStateChange(
                    if (transition.currentState == MultiFloatingState.Expanded) {
                        MultiFloatingState.Collapsed
                    } else {
                        MultiFloatingState.Expanded
                    }
                )
            } },
            shape = CircleShape,
            containerColor = colorResource(R.color.appColor),
            elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 0.dp)
        ) {
            // The contentDescription gives the icon-only button an accessible label; the rotation
            // comes from the transition above.
            Icon(
                painter = painterResource(id = R.drawable.tabview_add),
                contentDescription = stringResource(id = R.string.tabview_add),
                modifier = Modifier.rotate(rotate),
                tint= colorResource(R.color.white)
            )
        }
    }
}

package com.zoho.cloudspend.screen

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.zoho.cloudspend.R
import com.zoho.cloudspend.navigation.BottomBarScreen
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.isDarkTheme

private fun setMainScreenMultiState(state: MutableState<MultiFloatingState>, value: MultiFloatingState) {
    state.value = value
}

private fun setMainScreenMoreState(state: MutableState<MoreFloatingState>, value: MoreFloatingState) {
    state.value = value
}

/**
 * This returns the raw number of the Dp, for example 16.dp gives 16f.
 */
private fun readMainScreenDpA(state: State<Dp>): Float = state.value.value

private fun readMainScreenFloat(state: State<Float>): Float = state.value

private fun readMainScreenDpB(state: State<Dp>): Float = state.value.value

private fun setMainScreenRoute(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readMultiFloatingFloatA(state: State<Float>): Float = state.value

private fun readMultiFloatingDpA(state: State<Dp>): Float = state.value.value

private fun readMultiFloatingFloatB(state: State<Float>): Float = state.value

private fun readMultiFloatingDpB(state: State<Dp>): Float = state.value.value

private fun setBottomBarSelectedRoute(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setBottomBarPreviousRoute(state: MutableState<String>, value: String) {
    state.value = value
}

private fun bottomBarRotation(state: State<Float>): Float = state.value

@Composable
private fun RowScope.bottomBarItems(
    moreFloatingState: MoreFloatingState,
    multiFloatingState: MultiFloatingState,
    items: List<BottomBarScreen>,
    selectedRoute: MutableState<String>,
    previousRoute: MutableState<String>,
    onMoreFloatingStateChange: (MoreFloatingState) -> Unit,
    onMultiFloatingStateChange: (MultiFloatingState) -> Unit,
    controller: NavHostController,
    rotation: State<Float>
) {
    // Once the More or Add menu has closed, go back to the tab that was selected before it
    if (selectedRoute.value == "More" && moreFloatingState == MoreFloatingState.Collapsed) {
        selectedRoute.value = previousRoute.value
    } else if (selectedRoute.value == "Add" && multiFloatingState == MultiFloatingState.Collapsed) {
        selectedRoute.value = previousRoute.value
    }
    items.forEach { screen ->
        if (screen.route == "Add") {
            // Add is never shown as selected. Its state shows only through the rotation of its
            // icon.
            NavigationBarItem(
                selected = false,
                onClick = remember(multiFloatingState, onMoreFloatingStateChange, onMultiFloatingStateChange) {
                    {
                        // The Add event is sent only when the menu opens, not when the same tap
                        // closes it.
                        if (multiFloatingState != MultiFloatingState.Expanded){
                            AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Add_Tapped)
                        }
                        // Opening Add closes More, so at most one floating menu is open at a time.
                        onMoreFloatingStateChange(MoreFloatingState.Collapsed)
                        onMultiFloatingStateChange(
                            if (multiFloatingState == MultiFloatingState.Expanded) MultiFloatingState.Collapsed
                            else MultiFloatingState.Expanded
                        )
                    }
                },
                icon = {
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .border(1.dp, colorResource(R.color.appColor), RoundedCornerShape(12.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.tabview_add),
                            contentDescription = stringResource(R.string.tabview_add),
                            modifier = Modifier.rotate(rotation.value),
                            tint = colorResource(R.color.appColor)
                        )
                    }
                },
                label = {}
            )
        } else {
            val isSelected = selectedRoute.value == screen.route
            // The selected highlight comes from selectedRoute, not from the navigation back stack,
            // so both must be updated together when a tab is tapped.
            NavigationBarItem(
                selected = isSelected,
                onClick = remember(
                    screen,
                    moreFloatingState,
                    previousRoute,
                    selectedRoute,
                    onMoreFloatingStateChange,
                    onMultiFloatingStateChange,
                    controller
                ) {
                    {
                        // Remember the tab shown before More opens. This happens only when More is
                        // collapsed, so pressing More again while it is open never stores "More"
                        // as the route to return to.
                        if (screen.route == "More" && moreFloatingState == MoreFloatingState.Collapsed) {
                            previousRoute.value = selectedRoute.value
                        }
                        // Any tab tap closes both floating menus first. The More branch below may
                        // then reopen its own menu, based on the state captured before this call.
                        onMoreFloatingStateChange(MoreFloatingState.Collapsed)
                        onMultiFloatingStateChange(MultiFloatingState.Collapsed)
                        if (screen.route != "More") {
                            selectedRoute.value = screen.route
                            controller.navigate(screen.route) {
                                // These events are sent from the navigate builder, so they fire on
                                // every tap of these three tabs. Other routes send no event.
                                when (screen.route){
                                    "Accounts" -> AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Accounts_Tapped)
                                    "Business Units" -> AppticsEventsClass.sendEventToApptics(AppticsEventsClass.BusinessUnit_Tapped)
                                    "Budget" -> AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Checks_Tapped)
                                }
                                // Popping up to the start destination keeps repeated tab taps from
                                // stacking screens on the back stack.
                                popUpTo(controller.graph.findStartDestination().id)
                            }
                        } else {
                            // More toggles its menu and never navigates. Closing it restores the
                            // earlier tab's highlight, and opening it highlights More until the
                            // menu collapses again.
                            selectedRoute.value = if (moreFloatingState == MoreFloatingState.Expanded) {
                                onMoreFloatingStateChange(MoreFloatingState.Collapsed)
                                previousRoute.value
                            } else {
                                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.More_Tapped)
                                onMoreFloatingStateChange(MoreFloatingState.Expanded)
                                screen.route
                            }
                        }
                    }
                },
                icon = {
                    Icon(
                        painter = painterResource(screen.icon),
                        contentDescription = stringResource(screen.title)
                    )
                },
                label = {
                    Text(
                        text = stringResource(screen.title),
                        fontSize = 9.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                },
                alwaysShowLabel = true,
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = colorResource(R.color.appColor),
                    selectedTextColor = colorResource(R.color.appColor),
                    indicatorColor = if (isDarkTheme) MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f) else colorResource(id = R.color.appColor).copy(alpha = 0.2f),
                    unselectedIconColor = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.5f),
                    unselectedTextColor = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.5f)
                )
            )
        }
    }
}

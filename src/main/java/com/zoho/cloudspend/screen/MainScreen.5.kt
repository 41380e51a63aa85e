package com.zoho.cloudspend.screen

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.zoho.cloudspend.R
import com.zoho.cloudspend.navigation.BottomBarScreen
import com.zoho.cloudspend.util.isFreeUser
import com.zoho.cloudspend.util.isReadOnly

// Builds the old bottom bar: it picks the selected tab from the start destination and
// animates the add-button rotation through a transition on the floating state.
@ExperimentalMaterial3Api
@Composable
fun BottomBarOld(
    bottomBarNavController: NavHostController,
    multiFloatingState: MultiFloatingState,
    moreFloatingState: MoreFloatingState,
    onMoreFloatingStateChange: (MoreFloatingState) -> Unit,
    onMultiFloatingStateChange: (MultiFloatingState) -> Unit,
    startDestination: String
) {
    // Read-only and free users get four tabs without Add; everyone else gets five, with Add at
    // index 2. The index checks further down depend on this order.
    val screens = if (isReadOnly() || isFreeUser()) {
        listOf(
            BottomBarScreen.Accounts,
            BottomBarScreen.BusinessUnits,
            BottomBarScreen.Checks,
            BottomBarScreen.More
        )
    } else {
        listOf(
            BottomBarScreen.Accounts,
            BottomBarScreen.Bu,
            BottomBarScreen.Add,
            BottomBarScreen.Checks,
            BottomBarScreen.More
        )
    }
    // Maps the start route to a tab index. The four-tab layout has no Add, so Checks and More sit
    // one place lower. For example, Checks is 2 there but 3 in the five-tab layout. Any route not
    // matched falls to the last tab.
    val selectedPosition =
        when {
            startDestination == BottomBarScreen.Accounts.route -> 0
            startDestination == BottomBarScreen.BusinessUnits.route
                || startDestination == BottomBarScreen.Bu.route -> 1

            else -> {
                if (isReadOnly() || isFreeUser()) {
                    when (startDestination) {
                        BottomBarScreen.Checks.route -> 2
                        else -> 3
                    }
                } else {
                    when (startDestination) {
                        BottomBarScreen.Checks.route -> 3
                        else -> 4
                    }
                }
            }
        }
    // The index always stays in range, because the highest value each branch yields is the last
    // index of its own list (3 or 4).
    val startScreen = screens[selectedPosition]
    // The initial value is used only when no saved state exists. A later change to
    // startDestination does not move the selection.
    var selectedItem by rememberSaveable {
        mutableStateOf(startScreen.route)
    }
    // This starts equal to the selection and is updated on every tap. The Add slot uses it to
    // choose which icon to show.
    var lastSelectedItem by rememberSaveable { mutableStateOf(selectedItem) }

    val transition = updateTransition(multiFloatingState, label = "transition")
    // The add icon turns to 135 degrees while the multi menu is expanded and back to 0 when it
    // collapses, animating between the two.
    val angle by transition.animateFloat(
        label = "rotate"
    ) { if (it == MultiFloatingState.Expanded) 135f else 0f }

    NavigationBar(
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        screens.forEachIndexed { index, screen ->

            NavigationBarItem(
                alwaysShowLabel = true,
                icon = {
                    when (index) {
                        2 -> {
                            if (!isReadOnly() && !isFreeUser()) {
                                // Exactly one of these two is visible at a time. The circled,
                                // rotating add button shows unless Add was the last tab tapped, in
                                // which case the plain tab icon replaces it.
                                androidx.compose.animation.AnimatedVisibility(
                                    visible = lastSelectedItem != screens[2].route
                                ) {
                                    Box(
                                        modifier = Modifier
                                            .size(50.dp)
                                            .border(
                                                border = BorderStroke(
                                                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                                                    width = 1.dp
                                                ),
                                                shape = CircleShape
                                            )
                                            .background(
                                                color = MaterialTheme.colorScheme.primaryContainer.copy(
                                                    alpha = 0.7f
                                                ),
                                                shape = CircleShape
                                            ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Icon(
                                            tint = MaterialTheme.colorScheme.onPrimaryContainer,
                                            modifier = Modifier
                                                .rotate(angle),
                                            painter = painterResource(R.drawable.add_icon),
                                            contentDescription = screen.title,
                                        )
                                    }
                                }
                                androidx.compose.animation.AnimatedVisibility(
                                    visible = lastSelectedItem == screens[2].route
                                ) {
                                    Icon(
                                        painter = painterResource(id = screen.icon),
                                        contentDescription = "Add Icon",
                                    )
                                }
                            }
                        }

                        else -> {
                            Icon(
                                painter = painterResource(id = screen.icon),
                                contentDescription = screen.title
                            )
                        }
                    }
                },
                label = {
                    Text(
                        screen.title,
                        overflow = TextOverflow.Clip,
                        softWrap = false,
                    )
                },
                selected = selectedItem == screen.route,
                onClick = {
                    selectedItem = screen.route
                    lastSelectedItem = selectedItem
                    bottomBarNavController.navigate(screen.route) {
                        // Popping to the graph's start destination with saved state keeps the back
                        // stack from growing on each tab switch. The restoreState flag below
                        // brings back that tab's saved state.
                        bottomBarNavController.graph.startDestinationRoute?.let { screenRoute ->
                            popUpTo(screenRoute) {
                                saveState = true
                            }
                        }
                        // Tapping the current tab again does not push a duplicate copy of it.
                        launchSingleTop = true
                        restoreState = true
                    }
                    if (index == 2 && screen.route == BottomBarScreen.Add.route) {
                        // Tapping Add flips the menu state held by the caller rather than setting
                        // it.
                        val initialState = multiFloatingState == MultiFloatingState.Expanded
                        onMultiFloatingStateChange(if (initialState) MultiFloatingState.Collapsed else MultiFloatingState.Expanded)
                    } else if (index == 4 && screen.route == BottomBarScreen.More.route) {
                        val isExpanded = moreFloatingState == MoreFloatingState.Expanded
                        onMoreFloatingStateChange(if (isExpanded) MoreFloatingState.Collapsed else MoreFloatingState.Expanded )
                    } else {
                        // In the four-tab layout More is at index 3, so it takes this branch too.
                        // Every tap that reaches here collapses the add menu.
                        onMultiFloatingStateChange(MultiFloatingState.Collapsed)
                    }
                }
            )
        }
    }
}

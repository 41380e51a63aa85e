package com.zoho.cloudspend.screen

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.isFreeUser
import com.zoho.cloudspend.util.isReadOnly

/**
 * Every transition segment gets the same 50 ms tween, whatever its start and target states.
 */
@Composable
fun segmentFloatSpec(segment: Transition.Segment<*>): FiniteAnimationSpec<Float> {
    return tween(durationMillis = 50)
}

@Composable
fun segmentDpSpec(segment: Transition.Segment<*>): FiniteAnimationSpec<Dp> {
    return tween(durationMillis = 50)
}

@Composable
fun topAppBarContent(
    contentPadding: PaddingValues,
    layoutDirection: LayoutDirection,
    titleState: MutableState<String>,
    navController: NavHostController
) {
    val colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
        containerColor = MaterialTheme.colorScheme.surface
    )

    // Start, top and end come from the scaffold padding; bottom is zero because the bar sits at
    // the top and needs no bottom inset.
    val insets = WindowInsets(
        left = contentPadding.calculateStartPadding(layoutDirection),
        top = contentPadding.calculateTopPadding(),
        right = contentPadding.calculateEndPadding(layoutDirection),
        bottom = 0.dp
    )

    TopAppBar(
        title = {
            Text(
                titleState.value,
                color = MaterialTheme.colorScheme.onPrimary
            )
        },
        actions = {
            val onNotificationsClick = remember(navController) {
                {
                    // The tap is logged before navigating. remember rebuilds this lambda only when
                    // navController changes, so onClick stays stable across recompositions.
                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Notification_Tapped)
                    navController.navigate(Screen.Notifications.route)
                }
            }
            IconButton(onClick = onNotificationsClick) {
                notificationIcon()
            }

            val onSettingsClick = remember(navController) {
                {
                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Settings_Tapped)
                    navController.navigate(Screen.Settings.route)
                }
            }
            IconButton(onClick = onSettingsClick) {
                settingsIcon()
            }
        },
        windowInsets = insets,
        colors = colors
    )
}

@Composable
fun bottomBarSlot(
    navController: NavHostController,
    currentRoute: String,
    multiFloatingState: MutableState<MultiFloatingState>,
    moreFloatingState: MutableState<MoreFloatingState>
) {
    val multiFloatingState2 = multiFloatingState
    val moreFloatingState2 = moreFloatingState
    // Each branch holds its own remembered callbacks, so switching branch creates new lambdas.
    if (!isReadOnly() && !isFreeUser()) {
        // These remember calls have no keys, so the lambdas keep the state objects seen on first
        // composition. Callers must keep passing the same MutableState instances.
        val onMoreFloatingStateChanged = remember {
            { uiStat: MoreFloatingState -> moreFloatingState2.value = uiStat }
        }
        val onMultiFloatingStateChanged = remember {
            { uiStat: MultiFloatingState -> multiFloatingState2.value = uiStat }
        }
        // Reading .value here makes this slot recompose whenever either floating state changes.
        BottomBarOld(
            navController = navController,
            multiFloatingState = multiFloatingState2.value,
            moreFloatingState = moreFloatingState2.value,
            onMoreFloatingStateChanged = onMoreFloatingStateChanged,
            onMultiFloatingStateChanged = onMultiFloatingStateChanged,
            currentRoute = currentRoute
        )
    } else {
        val onMoreFloatingStateChanged = remember {
            { uiStat: MoreFloatingState -> moreFloatingState2.value = uiStat }
        }
        val onMultiFloatingStateChanged = remember {
            { uiStat: MultiFloatingState -> multiFloatingState2.value = uiStat }
        }
        BottomBarOld(
            navController = navController,
            multiFloatingState = multiFloatingState2.value,
            moreFloatingState = moreFloatingState2.value,
            onMoreFloatingStateChanged = onMoreFloatingStateChanged,
            onMultiFloatingStateChanged = onMultiFloatingStateChanged,
            currentRoute = currentRoute
        )
    }
}

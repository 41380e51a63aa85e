/*
 * Builds the signed-in shell: a top bar whose title follows the current tab, a bottom bar of tabs,
 * and a content area from mainScreenContent, plus blocking dialogs when user validation fails or
 * asks for a refresh. MainScreen owns two MutableState enums, one for the Add menu (multi) and one
 * for the More menu. It passes their values down, along with setters, to the bottom bar and the
 * content. The bottom bar keeps its own selected and previous route, so it can show the right tab
 * again when either menu closes. Two nav controllers are used: one passed in for app-level screens
 * such as Settings and Notifications, and one local to the tab graph.
 */
package com.zoho.cloudspend.screen

import android.app.Activity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.zoho.cloudspend.CloudSpendApplication
import com.zoho.cloudspend.R
import com.zoho.cloudspend.navigation.BottomBarScreen
import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.ui.NonDismissibleAlertComposable
import com.zoho.cloudspend.ui.theme.darkThemeDivider
import com.zoho.cloudspend.ui.theme.lightThemeDivider
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.LoadingStateForUserValidation
import com.zoho.cloudspend.util.isDarkTheme
import com.zoho.cloudspend.util.isFreeUser
import com.zoho.cloudspend.util.isReadOnly
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel

/**
 * Entry composable for the shell. It starts the view model's session work, reacts to logoutFlow,
 * sets up the menu animations and title tracking, and lays everything out in a Scaffold.
 */
@Composable
fun MainScreen(
    navController: NavHostController,
    startDestination: String,
    cloudSpendViewModel: CloudSpendViewModel = hiltViewModel()

) {
    // Separate controller for the tab graph, so tab switches never touch the outer navController's
    // back stack.
    val bottomBarNavController = rememberNavController()
    // Until the flow emits, the state is START, so neither dialog below is shown on first
    // composition.
    val state by cloudSpendViewModel.logoutFlow.collectAsState(initial = LoadingStateForUserValidation.START())

    // Called in the composable body, so it runs again on every recomposition of MainScreen, unlike
    // checkUserDetails below.
    cloudSpendViewModel.initSSO()

    // Keyed on the view model, so the check runs once per view model instance rather than on each
    // recomposition.
    LaunchedEffect(key1 = cloudSpendViewModel) {
        // Its outcome presumably reaches logoutFlow, which drives the dialogs below; only the
        // flow's states are visible here.
        cloudSpendViewModel.checkUserDetails()
    }

    // Needs an enclosing activity, which is used for push registration, title strings and
    // recreate(); a null activity makes this cast fail.
    val activity = (LocalActivity.current) as Activity
    cloudSpendViewModel.checkAndRegisterPushNotifications(activity)

    // FAILURE shows a dialog the user cannot dismiss; onDismiss is empty, so OK is the only way
    // out.
    if (state is LoadingStateForUserValidation.FAILURE) {
        // OK signs out, sends the unauthorised event, then navigates to onboarding while popping
        // up to the outer graph's start, so back cannot return into the shell.
        NonDismissibleAlertComposable(title = R.string.unAuthorised,
            description =R.string.no_access,
            confirmButtonText =  R.string.ok,
            onDismiss ={},
            onConfirmButtonClick ={
                cloudSpendViewModel.signOut()
                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Un_Authorised_And_Logged_Out)
                navController.navigate(Screen.OnBoarding.route) {
                    // popUpTo is not inclusive, so the graph's start destination stays below
                    // onboarding.
                    popUpTo(navController.graph.findStartDestination().id)
                    launchSingleTop = true
                    // The navigate builder lambda runs during the navigate call, so the logged-in
                    // flag is cleared at the same moment the navigation is issued.
                    cloudSpendViewModel.saveOnLoggedInState(false)
                }
            }
        )
    }
    else if(state is LoadingStateForUserValidation.REFRESH) {
        // Smart cast is not possible on a delegated property, hence the explicit cast after the
        // type check.
        val refreshState = state as LoadingStateForUserValidation.REFRESH
        // A REFRESH with a null message shows no dialog at all.
        refreshState.message?.let {
            NonDismissibleAlertComposable(
                title = R.string.refresh,
                description = it,
                confirmButtonText = R.string.ok,
                onDismiss = {},
                onConfirmButtonClick = { activity.recreate() }
            )
        }
    }

    // Plain remember, not rememberSaveable, so both menus start collapsed again after a
    // configuration change.
    val multiFloatingState = remember { mutableStateOf(MultiFloatingState.Collapsed) }
    val moreFloatingState = remember { mutableStateOf(MoreFloatingState.Collapsed) }
    // Each identifier is the key that the content's click handler is expected to match. The label
    // is resolved per composition, so it follows locale changes.
    val items = listOf(
        MenuFabItem(stringResource(R.string.integrate_account), "integrate_account"),
        MenuFabItem(stringResource(R.string.configure_cost_centers), "configure_business_unit"),
        MenuFabItem(stringResource(R.string.configure_budget), "configure_checks"),
        MenuFabItem(stringResource(R.string.configure_anomaly), "configure_anomaly"),
        MenuFabItem(stringResource(R.string.configure_governance), "configure_governance")
    )

    // One transition on the Add-menu state drives all three values below, so they start together
    // whenever the menu opens or closes.
    val transition = updateTransition(multiFloatingState.value, label = "transition")
    // No transitionSpec is given, so this uses the transition's default spec, while alpha and
    // shadow use a 300 ms tween.
    val fabScale by transition.animateDp(
        label = "FabScale"
    ) { if (it == MultiFloatingState.Expanded) 3.dp else 0.dp }

    // Goes 0f to 1f on expand, used to fade the menu labels in.
    val alpha by transition.animateFloat(
        transitionSpec = { tween(durationMillis = 300) }, label = "Alpha"
    ) { if (it == MultiFloatingState.Expanded) 1f else 0f }

    // Elevation for the menu label boxes: 3.dp when expanded, 0.dp when collapsed.
    val shadowElevation by transition.animateDp(
        transitionSpec = { tween(durationMillis = 300) }, label = "TextShadow"
    ) { if (it == MultiFloatingState.Expanded) 3.dp else 0.dp }


    // Starts on the Accounts title until the first back-stack entry arrives; it is read from the
    // application instance because no activity string is needed for this default.
    val currentTitle = remember {
        mutableStateOf( CloudSpendApplication.getInstance().getString(R.string.tabview_accounts))
    }
    // Collects for as long as bottomBarNavController stays the same, updating the title on each
    // destination change.
    LaunchedEffect(bottomBarNavController) {
        bottomBarNavController.currentBackStackEntryFlow.collect { entry ->
            val destination = entry.destination
            // Uses contains rather than equality so routes carrying arguments still match; each
            // tab shows its own title (the tab events are sent by the bottom bar).
            if (destination.route?.contains(BottomBarScreen.Accounts.route) == true
                || destination.route?.contains(BottomBarScreen.Bu.route) == true
            ) {
                // Inside this branch only an exact Accounts route gives the Accounts title; any
                // other route here, such as a Bu route with arguments, gives the cost-centers
                // title.
                currentTitle.value = activity.getString(if (destination.route == BottomBarScreen.Accounts.route) R.string.tabview_accounts else R.string.tabview_cost_centers)

            } else if (destination.route?.contains(BottomBarScreen.Checks.route) == true ) {
                // Routes matching none of the three tabs leave the title unchanged.
                currentTitle.value = activity.getString(R.string.tabview_checks)

            }
        }
    }
    // Needed to turn insets into start and end padding for both LTR and RTL layouts.
    val layoutDirection = LocalLayoutDirection.current

    // Horizontal padding uses the union of cutout and system bars, so content clears a side notch
    // in landscape.
    val displayCutoutPadding = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues()
    // Vertical padding uses system bars only, so the top bar sits under the status bar but not
    // under a top cutout region beyond it.
    val windowInsetPadding = WindowInsets.systemBars.asPaddingValues()

    // Example: in landscape with a 40.dp left cutout and 24.dp status bar, start = 40.dp and top =
    // 24.dp. In RTL, start maps to the right edge.
    val safePadding = PaddingValues(
        start = displayCutoutPadding.calculateStartPadding(layoutDirection),
        top = windowInsetPadding.calculateTopPadding(),
        end = displayCutoutPadding.calculateEndPadding(layoutDirection),
        bottom = windowInsetPadding.calculateBottomPadding()
    )
    // The activity hands over its own route (home_screen, bu_screen, budget_screen); the bottom
    // bar and the tab graph know only the tab routes.
    val activityStartDestination = when (startDestination) {
        // Activity route for business units maps to the Bu tab.
        Screen.BU.route -> BottomBarScreen.Bu.route
        // Budget activity route maps to the Checks tab.
        Screen.Budget.route -> BottomBarScreen.Checks.route
        // Home maps to Accounts; any other value is assumed to already be a tab route and passes
        // through unchanged.
        Screen.Home.route -> BottomBarScreen.Accounts.route
        else -> startDestination
    }

    // The top bar gets the safe padding; the content gets Scaffold's innerPadding, which already
    // accounts for both bars.
    Scaffold (
        topBar = {
                topAppBarContent(safePadding, layoutDirection, currentTitle, navController)
        },
        bottomBar = {
            bottomBarSlot(bottomBarNavController, activityStartDestination, multiFloatingState,moreFloatingState)
        },
        containerColor = MaterialTheme.colorScheme.background,
        ) { innerPadding ->
        mainScreenContent(
            cloudSpendViewModel,
            bottomBarNavController,
            activityStartDestination,
            multiFloatingState.value, { setMainScreenMultiState(multiFloatingState, it) },
            items,
            navController,
            alpha,
            shadowElevation,
            fabScale,
            moreFloatingState.value, { setMainScreenMoreState(moreFloatingState, it) },
            innerPadding
        )
    }


}

/**
 * Ignores the segment and always returns a 50 ms tween, whatever the direction of the change.
 */
@Composable
fun segmentFloatSpec(segment: Transition.Segment<*>): FiniteAnimationSpec<Float> {
    return tween(durationMillis = 50)
}

/**
 * Dp counterpart of segmentFloatSpec, also a fixed 50 ms tween.
 */
@Composable
fun segmentDpSpec(segment: Transition.Segment<*>): FiniteAnimationSpec<Dp> {
    return tween(durationMillis = 50)
}

/**
 * Top bar with the current tab title and two action buttons. Notifications and Settings open on
 * the outer navController, not the tab graph.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun topAppBarContent(
    contentPadding: PaddingValues,
    layoutDirection: LayoutDirection,
    titleState: MutableState<String>,
    navController: NavHostController
) {
    // Only the container colour is overridden; the title colour is set directly on the Text below.
    val colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
        containerColor = MaterialTheme.colorScheme.surface
    )

    // Turns the padding back into insets for TopAppBar. Bottom is 0.dp because the bar must not
    // pad below itself.
    val insets = WindowInsets(
        left = contentPadding.calculateStartPadding(layoutDirection),
        top = contentPadding.calculateTopPadding(),
        right = contentPadding.calculateEndPadding(layoutDirection),
        bottom = 0.dp
    )

    // Reads titleState.value inside the title lambda, so only the title recomposes when the tab
    // changes.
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
                    // The analytics event is sent before navigating, so a tap is recorded even if
                    // navigation fails.
                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Notification_Tapped)
                    // Pushed onto the outer back stack, so back returns to the shell.
                    navController.navigate(Screen.Notifications.route)
                }
            }
            IconButton(onClick = onNotificationsClick) {
                MainScreenComposableLambdas.NotificationsIcon()
            }

            val onSettingsClick = remember(navController) {
                {
                    // Same ordering as the notifications action: event first, then navigation.
                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Settings_Tapped)
                    // Settings also opens on the outer graph, above the whole shell.
                    navController.navigate(Screen.Settings.route)
                }
            }
            IconButton(onClick = onSettingsClick) {
                MainScreenComposableLambdas.SettingsIcon()
            }
        },
        windowInsets = insets,
        colors = colors
    )
}

/**
 * Wraps BottomBar, turning the two MutableState holders into plain values plus setter lambdas.
 */
@Composable
fun bottomBarSlot(
    navController: NavHostController,
    currentRoute: String,
    multiFloatingState: MutableState<MultiFloatingState>,
    moreFloatingState: MutableState<MoreFloatingState>
) {
    // Read-only and free status are read on each composition of this slot.
    if (!isReadOnly() && !isFreeUser()) {
        // remember without keys keeps one lambda, which stays valid because MainScreen passes the
        // same remembered state objects on each call.
        val onMoreFloatingStateChanged = remember {
            { state: MoreFloatingState -> moreFloatingState.value = state }
        }
        val onMultiFloatingStateChanged = remember {
            { state: MultiFloatingState -> multiFloatingState.value = state }
        }
        // BottomBar decides for itself whether Add is shown, from the same read-only and free
        // checks.
        BottomBar(
            navController = navController,
            multiFloatingState = multiFloatingState.value,
            moreFloatingState = moreFloatingState.value,
            onMoreFloatingStateChanged = onMoreFloatingStateChanged,
            onMultiFloatingStateChanged = onMultiFloatingStateChanged,
            currentRoute = currentRoute
        )
    } else {
        // Same setter lambdas as above; they write straight into MainScreen's state holders.
        val onMoreFloatingStateChanged = remember {
            { state: MoreFloatingState -> moreFloatingState.value = state }
        }
        val onMultiFloatingStateChanged = remember {
            { state: MultiFloatingState -> multiFloatingState.value = state }
        }
        // Same call as the other branch.
        BottomBar(
            navController = navController,
            multiFloatingState = multiFloatingState.value,
            moreFloatingState = moreFloatingState.value,
            onMoreFloatingStateChanged = onMoreFloatingStateChanged,
            onMultiFloatingStateChanged = onMultiFloatingStateChanged,
            currentRoute = currentRoute
        )
    }
}

/**
 * Extension form of a fixed 50 ms tween; the segment receiver is not consulted.
 */
@Composable
private fun <T> Transition.Segment<T>.multiFloatingButtonFloatSpec(): FiniteAnimationSpec<Float> {
    return tween(50)
}

/**
 * Dp variant of the fixed 50 ms tween.
 */
@Composable
private fun <T> Transition.Segment<T>.multiFloatingButtonDpSpec(): FiniteAnimationSpec<Dp> {
    return tween(50)
}

/**
 * One entry of the Add menu: the label shown and the identifier the menu's click handler matches.
 */
data class MenuFabItem(val label: String, val identifier: String)

/**
 * Draws one Add-menu label box whose fade and elevation come from MainScreen's transition values;
 * a tap passes the item to onMenuFabItemClick. fabScale is accepted but not read in this body.
 */
@Composable
fun MenuFab(
    item: MenuFabItem,
    alpha: Float,
    textShadow: Dp,
    fabScale: Dp,
    showLabel: Boolean = true,
    onMenuFabItemClick: (MenuFabItem) -> Unit,
) {
    /**
     * With showLabel false, nothing is drawn and the item cannot be tapped.
     */
    if (showLabel) {
        // Smooths the incoming alpha over another 50 ms. Using the item label as the animation
        // label keeps the entries apart in tooling.
        val labelAlpha by animateFloatAsState(
            targetValue = alpha,
            animationSpec = tween(50),
            label = item.label,
        )
        // Modifier order matters: alpha then shadow, so the shadow fades with the box. Background
        // follows sizing to fill 240 by 52 dp, and clickable covers the whole box.
        Box(
            modifier = Modifier
                .alpha(
                    alpha = labelAlpha,
                ).shadow(
                    elevation = textShadow,
                ).width((240).dp)
                .height(52.dp)
                .background(
                    color = MaterialTheme.colorScheme.surface,
                    RoundedCornerShape(8.dp),
                ).clickable(onClick = remember(onMenuFabItemClick, item) { { onMenuFabItemClick(item) } }),
            contentAlignment = Alignment.Center,
        ) {
            // One line with ellipsis, so long translated labels are cut inside the 240.dp width
            // instead of growing the box.
            Text(
                text = item.label,
                modifier = Modifier
                    .padding(horizontal = 12.dp),
                color = (colorResource(R.color.appColor)),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

// Row of extra navigation entries shown when the "more" menu is expanded.

@Composable
fun MoreMenuRow(
    navController: NavHostController, onMoreFloatingStateChange: (MoreFloatingState) -> Unit
) {
    // Fixed order: Reports first, then Admin, left to right.
    val items = listOf(
        BottomBarScreen.Reports,
        BottomBarScreen.Admin,
    )
    // Start and end padding come from cutout and system-bar insets so the icons clear a side
    // notch. The second padding adds 20.dp inner margins and a 44.dp bottom gap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .padding(WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues().calculateStartPadding(LocalLayoutDirection.current),0.dp, WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues().calculateEndPadding(
                LocalLayoutDirection.current))
            .padding(start = 20.dp, top = 20.dp, end = 0.dp, bottom = 44.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each entry is an icon and a label in a Column. Both are tappable and both do the same
        // thing.
        items.forEach { screen ->
            val moreIcon = if (screen.route == (BottomBarScreen.Reports.route)) {
                // Only the Reports route gets this icon.
                R.drawable.ic_reports
            } else {
                // Every other route, here only Admin, gets the admin icon.
                R.drawable.ic_admin
            }
            // The 24.dp end padding spaces the entries apart.
            Column(
                verticalArrangement = Arrangement.SpaceEvenly,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.padding(end = 24.dp)
            ) {
                // The image's content description reuses the visible title string.
                Image(
                    painter = painterResource(moreIcon),
                    contentDescription = stringResource(screen.title),
                    modifier = Modifier
                        .width(60.dp)
                        .height(60.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = ripple(bounded = false, radius = 30.dp),
                            onClick = {
                                onMoreFloatingStateChange(
                                    MoreFloatingState.Collapsed
                                )
                                onMoreOptionClickEvent(screen.route, navController)
                            }
                        )
                )
                // Text is tappable without indication, so only the image shows a ripple.
                Text(
                    text = stringResource(screen.title),
                    modifier = Modifier
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = {
                                onMoreFloatingStateChange(
                                    MoreFloatingState.Collapsed
                                )
                                onMoreOptionClickEvent(screen.route, navController)
                            }
                        )
                        .padding(top = 8.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Start
                )
            }
        }
    }
    // Drawn after the Row by the caller's layout, under the menu, in the theme's divider colour.
    HorizontalDivider(
        thickness = 1.dp,
        color = if (isDarkTheme()) darkThemeDivider else lightThemeDivider
    )
}

// Admin and Reports
fun onMoreOptionClickEvent(route: String, navController: NavHostController) {
    // Only the literal values "Reports" and "Admin" match here, so any other value sends no event
    // and does not navigate.
    when (route) {
        "Reports" -> {
            // Sends the Reports event, then opens Reports on the outer graph.
            AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Reports_Tapped)
            navController.navigate(Screen.Reports.route)
        }
        "Admin" -> {
            // Same event-then-navigate order for Admin.
            AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Admin_Tapped)
            navController.navigate(Screen.Admin.route)
        }
    }
}

// Builds the bottom bar that replaced BottomBarOld: Accounts, Business Units, Add, Checks and
// More (no Add for read-only and free users), drawn by bottomBarItems. The selection starts at
// the tab of currentRoute; the add icon turns with the multi menu.
@Composable
fun BottomBar(
    navController: NavHostController,
    multiFloatingState: MultiFloatingState,
    moreFloatingState: MoreFloatingState,
    onMoreFloatingStateChanged: (MoreFloatingState) -> Unit,
    onMultiFloatingStateChanged: (MultiFloatingState) -> Unit,
    currentRoute: String
) {
    // Read-only and free users get four tabs using BusinessUnits and no Add. Everyone else gets
    // five, using Bu and Add.
    val items = if (isReadOnly() || isFreeUser()) {
        listOf(BottomBarScreen.Accounts, BottomBarScreen.BusinessUnits, BottomBarScreen.Checks, BottomBarScreen.More)
    } else {
        listOf(BottomBarScreen.Accounts, BottomBarScreen.Bu, BottomBarScreen.Add, BottomBarScreen.Checks, BottomBarScreen.More)
    }
    // remember without a key keeps the first currentRoute; a later change to currentRoute does not
    // reset the selection.
    val selectedRoute = remember { mutableStateOf(currentRoute) }
    // Holds the tab to restore when the More or Add menu closes; it starts equal to the selected
    // tab.
    val previousRoute = remember { mutableStateOf(currentRoute) }
    // Its own transition on the menu state, separate from MainScreen's, just for the add icon's
    // rotation.
    val transition = updateTransition(multiFloatingState, label = "transition")
    // 0f to 135f on expand, turning the plus icon diagonally. It uses the default spec and is
    // passed as State so that only the icon reads it.
    val rotation = transition.animateFloat(label = "rotate") { if (it == MultiFloatingState.Expanded) 135f else 0f }
    // The row content comes from bottomBarItems, which needs RowScope for NavigationBarItem.
    NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
        // The selection holders are passed as MutableState so the item clicks can write them
        // directly.
        bottomBarItems(
            moreFloatingState, multiFloatingState, items, selectedRoute, previousRoute,
            onMoreFloatingStateChanged, onMultiFloatingStateChanged, navController, rotation
        )
    }
}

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
    // Same tab sets as BottomBar, chosen by read-only or free status.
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
    // Maps the start route to a list index. For full users, Checks gives 3 and anything else gives
    // 4 (More). For read-only or free users, Checks gives 2 and anything else gives 3.
    val selectedPosition =
        when {
            // Accounts is always first, in both lists.
            startDestination == BottomBarScreen.Accounts.route -> 0
            // Either business-unit route gives 1, since both lists put their business-unit tab
            // second.
            startDestination == BottomBarScreen.BusinessUnits.route
                || startDestination == BottomBarScreen.Bu.route -> 1

            else -> {
                // Checks moves one slot left when Add is absent.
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
    // Example: a full user starting on the Checks route gets index 3, which is Checks in the
    // five-entry list.
    val startScreen = screens[selectedPosition]
    // rememberSaveable keeps the choice across configuration changes and process restore.
    var selectedItem by rememberSaveable {
        mutableStateOf(startScreen.route)
    }
    // Separate from selectedItem so the Add icon can swap its look based on the last tapped tab.
    var lastSelectedItem by rememberSaveable { mutableStateOf(selectedItem) }

    // Rotation of the add icon follows the multi-menu state, as in BottomBar.
    val transition = updateTransition(multiFloatingState, label = "transition")
    // Delegated with by, so each read of angle happens in the icon's rotate modifier.
    val angle by transition.animateFloat(
        label = "rotate"
    ) { if (it == MultiFloatingState.Expanded) 135f else 0f }

    // One NavigationBarItem per tab, built in list order.
    NavigationBar(
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        // Index-based: position 2 is treated as the Add slot and position 4 as More.
        screens.forEachIndexed { index, screen ->

            NavigationBarItem(
                alwaysShowLabel = true,
                icon = {
                    when (index) {
                        // Slot 2 only draws the add visuals when the user is neither read-only nor
                        // free, which is when Add sits at this index.
                        2 -> {
                            // Checked again inside the icon lambda, so the icon follows the
                            // current status.
                            if (!isReadOnly() && !isFreeUser()) {
                                // Exactly one of the two AnimatedVisibility blocks is visible: the
                                // bordered, rotating add circle unless Add was the last tap.
                                androidx.compose.animation.AnimatedVisibility(
                                    visible = lastSelectedItem != screens[2].route
                                ) {
                                    // 50.dp circle with a 1.dp border and a 0.7-alpha
                                    // primaryContainer fill behind the plus icon.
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
                                        // The rotate modifier uses angle, so the plus turns 135
                                        // degrees while the menu is expanded.
                                        Icon(
                                            tint = MaterialTheme.colorScheme.onPrimaryContainer,
                                            modifier = Modifier
                                                .rotate(angle),
                                            painter = painterResource(R.drawable.tabview_add),
                                            contentDescription = stringResource(screen.title),
                                        )
                                    }
                                }
                                // Shown instead of the circle right after Add itself was tapped.
                                androidx.compose.animation.AnimatedVisibility(
                                    visible = lastSelectedItem == screens[2].route
                                ) {
                                    // Plain tab icon for the Add screen entry.
                                    Icon(
                                        painter = painterResource(id = screen.icon),
                                        contentDescription = "Add Icon",
                                    )
                                }
                            }
                        }

                        else -> {
                            // Every other slot draws its own tab icon and title description.
                            Icon(
                                painter = painterResource(id = screen.icon),
                                contentDescription = stringResource(screen.title)
                            )
                        }
                    }
                },
                label = {
                    Text(
                        stringResource(screen.title),
                        overflow = TextOverflow.Clip,
                        softWrap = false,
                    )
                },
                selected = selectedItem == screen.route,
                onClick = {
                    selectedItem = screen.route
                    lastSelectedItem = selectedItem
                    bottomBarNavController.navigate(screen.route) {
                        // Pops to the tab graph's start with saveState and sets restoreState, so
                        // each tab keeps its own back stack across switches.
                        bottomBarNavController.graph.startDestinationRoute?.let { screenRoute ->
                            popUpTo(screenRoute) {
                                // Saving state here is what allows restoreState below to bring
                                // back a tab's stack.
                                saveState = true
                            }
                        }
                        // Tapping the current tab again does not push a duplicate.
                        launchSingleTop = true
                        // Restores the stack saved when this tab was last left.
                        restoreState = true
                    }
                    if (index == 2 && screen.route == BottomBarScreen.Add.route) {
                        // Tapping Add toggles the multi menu: Expanded becomes Collapsed and
                        // Collapsed becomes Expanded.
                        val isExpanded = multiFloatingState == MultiFloatingState.Expanded
                        // This runs after navigate, so the menu state changes only after the Add
                        // route is requested.
                        onMultiFloatingStateChange(if (isExpanded) MultiFloatingState.Collapsed else MultiFloatingState.Expanded)
                    } else if (index == 4 && screen.route == BottomBarScreen.More.route) {
                        // Tapping More toggles the More menu the same way.
                        val isExpanded = moreFloatingState == MoreFloatingState.Expanded
                        // The multi menu is left as it is when More is tapped.
                        onMoreFloatingStateChange(if (isExpanded) MoreFloatingState.Collapsed else MoreFloatingState.Expanded )
                    } else {
                        // Any other tab closes the Add menu but leaves the More menu unchanged.
                        onMultiFloatingStateChange(MultiFloatingState.Collapsed)
                    }
                }
            )
        }
    }
}

/**
 * Setter passed to mainScreenContent so the content can open or close the Add menu.
 */
private fun setMainScreenMultiState(state: MutableState<MultiFloatingState>, value: MultiFloatingState) {
    // Writing the state recomposes every reader of multiFloatingState.value, including the bottom
    // bar and content.
    state.value = value
}

/**
 * Setter passed to mainScreenContent for the More menu.
 */
private fun setMainScreenMoreState(state: MutableState<MoreFloatingState>, value: MoreFloatingState) {
    // The write triggers recomposition of bottomBarItems, which may then restore the previous tab.
    state.value = value
}

/**
 * Dp.value gives the raw number of dp as a Float; for example, 3.dp gives 3f.
 */
private fun readMainScreenDpA(state: State<Dp>): Float = state.value.value

/**
 * Returns the current animated Float.
 */
private fun readMainScreenFloat(state: State<Float>): Float = state.value

/**
 * Same conversion as readMainScreenDpA.
 */
private fun readMainScreenDpB(state: State<Dp>): Float = state.value.value

/**
 * Plain write of a route into a String state holder.
 */
private fun setMainScreenRoute(state: MutableState<String>, value: String) {
    // Assigning the same route again does not change the stored value.
    state.value = value
}

/**
 * Reads the current Float of an animation state.
 */
private fun readMultiFloatingFloatA(state: State<Float>): Float = state.value

/**
 * Raw dp number as Float, such as 0f when collapsed.
 */
private fun readMultiFloatingDpA(state: State<Dp>): Float = state.value.value

/**
 * Same read as readMultiFloatingFloatA.
 */
private fun readMultiFloatingFloatB(state: State<Float>): Float = state.value

/**
 * Same Dp-to-Float read as readMultiFloatingDpA.
 */
private fun readMultiFloatingDpB(state: State<Dp>): Float = state.value.value

/**
 * Writes the tab route that bottomBarItems marks as selected.
 */
private fun setBottomBarSelectedRoute(state: MutableState<String>, value: String) {
    // The write recomposes items that compare against selectedRoute.
    state.value = value
}

/**
 * Writes the route that a closing menu restores.
 */
private fun setBottomBarPreviousRoute(state: MutableState<String>, value: String) {
    // Plain assignment with no checks on the route.
    state.value = value
}

/**
 * Reads the add-icon rotation in degrees, 0f to 135f.
 */
private fun bottomBarRotation(state: State<Float>): Float = state.value

/**
 * Draws the tab items and runs the menu/selection state machine. selectedRoute may be "More" while
 * that menu is open. Add is never shown as selected, and previousRoute remembers the tab to go
 * back to.
 */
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
        // Example: on Checks, More opened (selected "More", previous "Checks"); once More
        // collapses from anywhere, this recomposition selects Checks again.
        selectedRoute.value = previousRoute.value
    } else if (selectedRoute.value == "Add" && multiFloatingState == MultiFloatingState.Collapsed) {
        // The same restore applies if "Add" is ever the selected route while its menu is
        // collapsed.
        selectedRoute.value = previousRoute.value
    }
    // Items arrive in BottomBar's order, so Add is present only for full users.
    items.forEach { screen ->
        if (screen.route == "Add") {
            // selected is always false, so Add never takes the highlight from the current tab.
            NavigationBarItem(
                selected = false,
                onClick = remember(multiFloatingState, onMoreFloatingStateChange, onMultiFloatingStateChange) {
                    {
                        // The Add event is sent only when opening the menu, not when closing it.
                        if (multiFloatingState != MultiFloatingState.Expanded){
                            AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Add_Tapped)
                        }
                        // Closes More first so the two menus are never open at once.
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
                        // rotation.value is read here, so only this icon recomposes during the
                        // turn.
                        Icon(
                            painter = painterResource(R.drawable.tabview_add),
                            contentDescription = stringResource(R.string.tabview_add),
                            modifier = Modifier.rotate(rotation.value),
                            tint = colorResource(R.color.appColor)
                        )
                    }
                },
                label = MainScreenComposableLambdas.AddItemLabel
            )
        } else {
            // While More is open, selectedRoute is "More", so only the More item is highlighted.
            val isSelected = selectedRoute.value == screen.route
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
                        // Saves the current tab only when More is about to open, so a second tap
                        // that closes it does not overwrite the saved tab.
                        if (screen.route == "More" && moreFloatingState == MoreFloatingState.Collapsed) {
                            previousRoute.value = selectedRoute.value
                        }
                        // Both menus close on any non-Add tap. For More, the branch below may
                        // reopen it.
                        onMoreFloatingStateChange(MoreFloatingState.Collapsed)
                        // Tapping a tab or More always closes the Add menu.
                        onMultiFloatingStateChange(MultiFloatingState.Collapsed)
                        if (screen.route != "More") {
                            // The tab is selected before navigating, so the highlight moves at
                            // once.
                            selectedRoute.value = screen.route
                            // The builder runs during navigate, so the analytics event for
                            // Accounts, Business Units or Checks is sent as part of this call.
                            controller.navigate(screen.route) {
                                when (screen.route){
                                    "Accounts" -> AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Accounts_Tapped)
                                    "Business Units" -> AppticsEventsClass.sendEventToApptics(AppticsEventsClass.BusinessUnit_Tapped)
                                    "Checks" -> AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Checks_Tapped)
                                }
                                // Not inclusive and without saveState, so the stack holds the
                                // graph's start destination plus the new tab.
                                popUpTo(controller.graph.findStartDestination().id)
                            }
                        } else {
                            // More toggles: if it was expanded, it stays collapsed and the saved
                            // tab is reselected. Otherwise it expands and "More" becomes selected.
                            // Collapsed was written just above, and Expanded here is the later
                            // write, so it wins.
                            selectedRoute.value = if (moreFloatingState == MoreFloatingState.Expanded) {
                                // Repeats the collapse done above; the state is already Collapsed.
                                onMoreFloatingStateChange(MoreFloatingState.Collapsed)
                                // Selects the tab saved before More was opened.
                                previousRoute.value
                            } else {
                                // Sent only when opening More.
                                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.More_Tapped)
                                // Overrides the collapse made before this branch, leaving the More
                                // menu open.
                                onMoreFloatingStateChange(MoreFloatingState.Expanded)
                                // Highlights More while its menu is shown.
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
                    indicatorColor = if (isDarkTheme()) MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f) else colorResource(id = R.color.appColor).copy(alpha = 0.2f),
                    unselectedIconColor = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.5f),
                    unselectedTextColor = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.5f)
                )
            )
        }
    }
}

package com.zoho.cloudspend.screen

import android.app.Activity
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat
import androidx.navigation.NavHostController
import com.zoho.cloudspend.R
import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.util.AppticsEventsClass

@Composable
fun ZcsTab(title:String, icon:ImageVector, route:Screen, onClick:(Screen)->Unit) {
    // A null current route or destination leaves every tab unselected.
    val selected = currentRoute.value?.destH?.route==route.route
    // System Bars Color Code Here
    if(!isInSplitMode()) {
        if(isPhone() && title == stringResource(R.string.Dashboard) && selectedAccount.value?.eventType == AccountConstants.MOCK_CLOUD_TYPE){
            val view = LocalView.current
            // Preview rendering has no real window to recolour, so the window code is skipped
            // there.
            if (!view.isInEditMode) {
                // The colour is read here because colorResource is composable and cannot be called
                // inside SideEffect.
                val statusBarColor = colorResource(R.color.statusBarColor).toArgb()
                // This runs after every successful composition of this tab, not only the first
                // one.
                SideEffect {
                    val window = (view.context as Activity).window
                    window.statusBarColor = statusBarColor
                    // A 0.5 blend mixes the status bar colour equally with whatever navigation bar
                    // colour the window has right now.
                    val navBarColor = ColorUtils.blendARGB(statusBarColor, window.navigationBarColor, 0.5f)
                    window.navigationBarColor = navBarColor
                    WindowCompat.setDecorSystemBarsColor(window, statusBarColor, navBarColor)
                }
            }
        }
        else{
            // All other tabs on a full-screen layout use the toolbar and tab background colours.
            SetSystemBarColor(colorResource(id = R.color.toolbarColor), colorResource(id = R.color.tabBackground))
        }
    }
    else {
        // In split mode the basic system UI setup is used whatever tab is shown.
        InitSystemUIBasic()
    }

    // Bottom Tab
    if (currentRoute.value?.destH?.route.equals(Screen.Preference.route) || currentRoute.value?.destH?.route.equals(Screen.ConfigureGraph.route)) return
    // Preference and ConfigureGraph return just before this, so no tab is drawn there, but the
    // system bar colours above have already been set.
    Tab(selected= selected, onClick= { onClick(route) },
        modifier= Modifier.semantics { contentDescription="splitbars"}
            .height(dimensionResource(R.dimen.bottombar_height))) {
        Icon(icon, contentDescription=title, modifier=Modifier.size(23.dp),tint=tabColor(selected= selected))

    }
}
// Tab Color Code Here
@Composable
fun tabColor(selected:Boolean) : Color {
    return  if(selected) colorResource(R.color.tabColorPrimary) else colorResource(R.color.tabColorText)
}

enum class MultiFloatingState {
    Expanded,
    Collapsed
}
/**
 * The expanded or collapsed state is owned by the caller; this composable only requests a change
 * through onMultiFloatingStateChange.
 */
@Composable
fun MultiFloatingButton(
    mainNavController : NavHostController,
    multiFloatingState: MultiFloatingState,
    onMultiFloatingStateChange: (MultiFloatingState) -> Unit,
    items: List<MenuFabItem>
) {
    // One transition drives rotation, spacing, alpha and text shadow, so they all move together.
    val transition = updateTransition(multiFloatingState, label = "transition")
    // Animating Properties
    val rotate by transition.animateFloat(label = "rotate") {
        if (it == MultiFloatingState.Expanded) 135f else 0f
    }
    val fabScale by transition.animateDp(label = "FabScale") {
        if (it == MultiFloatingState.Expanded) 3.dp else 0.dp
    }
    // Collapsing uses a softer spring than expanding, so items fade out more slowly than they fade
    // in.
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
            // currentState only takes the new value once the transition settles, so on collapse
            // the items stay composed while alpha fades them out.
            for (items in items) {
                // remember keyed on the nav controller keeps one click lambda across
                // recompositions; unknown identifiers do nothing.
                MenuFab(
                    item = items,
                    alpha = alpha,
                    textShadow = textShadow,
                    fabScale = fabScale,
                    expanded = true,
                    onClick = remember(mainNavController){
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
                                    // The "configure_checks" entry logs the budgets event and
                                    // opens the add budget screen.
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
                // The Add event is logged only when opening the menu, not when closing it.
                if(transition.currentState != MultiFloatingState.Expanded){
                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Add_Tapped)
                }
                // The toggle reads the settled transition state, not multiFloatingState, so a tap
                // mid-animation is worked out from the state being left.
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
            Icon(
                painter = painterResource(id = R.drawable.tabview_add),
                contentDescription = stringResource(id = R.string.tabview_add),
                modifier = Modifier.rotate(rotate),
                tint= colorResource(R.color.white)
            )
        }
    }
}

/**
 * Draws one menu entry: an optional label and a small FAB, both calling onClick with this item.
 */
@Composable
fun MenuFab(
    item: MenuFabItem,
    alpha: Float,
    textShadow: Dp,
    fabScale: Dp,
    expanded: Boolean,
    onClick: (MenuFabItem) -> Unit
) {
    // The label and the FAB share one interaction source, so pressing the label shows the FAB's
    // press feedback and the label draws none of its own.
    val src = remember { MutableInteractionSource() }
    Row(
        modifier= Modifier
            .padding(5.dp)
            .fillMaxWidth()
            .graphicsLayer {
                this.alpha = alpha
                // The offset is in pixels and only moves the drawing, not the layout; weight 2
                // gives 2 × -90 = -180, i.e. 180 px up.
                translationY = item.weight * -90f
            },
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (expanded){
            // weight(1f, false) lets a long label shrink into the leftover width instead of
            // pushing the FAB off the row.
            Text(text= trimStringEnd(item.label,25), color= colorResource(id= R.color.white),
                style = MaterialTheme.typography.titleLarge,
                modifier= Modifier
                    .weight(1f, false)
                    .padding(5.dp)
                    .shadow(textShadow)
                    .clickable(interactionSource = src, indication = null) { onClick(item) }
            )
            // The gap grows from 0 to 3 dp as the menu expands.
            Spacer(modifier= Modifier.size(fabScale))
        }
        FloatingActionButton(
            onClick= { onClick(item) },
            shape= CircleShape,
            interactionSource = src,
            containerColor= colorResource(item.fabColor)
        ) {
            Icon(
                painter= item.getPainter(),
                contentDescription= stringResource(id= item.label),
                tint= colorResource(R.color.white),
                modifier=Modifier.size(25.dp)
            )
        }
    }
}

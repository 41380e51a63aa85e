package com.zoho.cloudspend.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.zoho.cloudspend.R
import com.zoho.cloudspend.navigation.BottomBarScreen
import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.ui.theme.darkThemeDivider
import com.zoho.cloudspend.ui.theme.lightThemeDivider
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.isDarkTheme

// Row of extra navigation entries shown when the "more" menu is expanded.

@Composable
fun MoreMenuRow(
    navController: NavHostController, onMoreFloatingStateChange: (MoreFloatingState) -> Unit
) {
    // List order sets the order of the entries along the row.
    val items = listOf(
        BottomBarScreen.Reports,
        BottomBarScreen.Admin,
    )
    // Start and end insets come from the union of the display cutout and system bars, so items
    // stay clear of a side notch or navigation bar in landscape. The top inset is zero, and the
    // fixed padding below adds 20dp start, 20dp top and 44dp bottom.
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
        items.forEach { screen ->
            val moreIcon = if (screen.route == (BottomBarScreen.Reports.route)) {
                R.drawable.ic_reports
            } else {
                R.drawable.ic_admin
            }
            Column(
                verticalArrangement = Arrangement.SpaceEvenly,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.padding(end = 24.dp)
            ) {
                // The ripple is unbounded with a 30dp radius, half the 60dp icon, so it exactly
                // covers the icon.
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
                // The label repeats the icon's click action with no ripple. It keeps its own
                // interaction source so its presses are tracked apart from the icon's.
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
    // This divider is emitted after the Row, so it is placed by the caller's layout rather than
    // inside the row.
    HorizontalDivider(
        thickness = 1.dp,
        color = if (isDarkTheme()) darkThemeDivider else lightThemeDivider
    )
}

// Admin and Reports
fun onMoreOptionClickEvent(stringResource: String, navController: NavHostController) {
    // Only the literal values "Reports" and "Admin" match here, so any other value sends no event
    // and does not navigate. The parameter holds a route, not a string resource.
    when (stringResource) {
        "Reports" -> {
            AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Reports_Tapped)
            navController.navigate(Screen.Reports.route)
        }
        "Admin" -> {
            AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Admin_Tapped)
            navController.navigate(Screen.Admin.route)
        }
    }
}

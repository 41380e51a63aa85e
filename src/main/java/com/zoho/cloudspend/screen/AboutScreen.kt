/*
 * Shows a scrollable page of about-us text inside a Scaffold, with a top bar holding the title and
 * a back button and a bottom bar filled by AboutScreenComposableLambdas.LogoAndVersion.
 * AboutScreen works out one set of safe paddings and splits it between the two bars. The Scaffold
 * passes the space the bars take up to AboutView as padding. The back button and the system back
 * gesture both go through backTrackToHome.
 */
package com.zoho.cloudspend.screen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.NavHostController

import com.zoho.cloudspend.R

/**
 * Each bar takes only the insets on the edges it touches, so the content between them is not
 * padded twice. For example, the top bar's bottom inset and the bottom bar's top inset are zero.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(navController: NavHostController) {

    // Resolved once here so that start and end map to left and right in the same way for every
    // inset used below.
    val direction = LocalLayoutDirection.current
    // Sides avoid both the display cutout and the system bars; top and bottom only the system bars.
    val aboutSafePadding = PaddingValues(
        start = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues().calculateStartPadding(direction),
        top = WindowInsets.systemBars.asPaddingValues().calculateTopPadding(),
        end = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues().calculateEndPadding(direction),
        bottom = WindowInsets.systemBars.asPaddingValues().calculateBottomPadding()
    )

    // The Scaffold background and the AboutView column both use onSurface, so any gap around the
    // content has the same color. The BackHandler sits in the content slot and is always enabled,
    // so system back does the same as the top-bar button while this screen is composed.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.onSurface,
        topBar = {
            TopAppBar(
                title = { AboutScreenComposableLambdas.Title() },
                navigationIcon = {
                    IconButton(onClick = { backTrackToHome(navController) }) { AboutScreenComposableLambdas.BackIcon() }
                },
                windowInsets = WindowInsets(
                    left = aboutSafePadding.calculateStartPadding(direction),
                    top = aboutSafePadding.calculateTopPadding(),
                    right = aboutSafePadding.calculateEndPadding(direction),
                    bottom = 0.dp
                ),
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        },
        bottomBar = {
            BottomAppBar(
                containerColor = MaterialTheme.colorScheme.background,
                windowInsets = WindowInsets(
                    left = aboutSafePadding.calculateStartPadding(direction),
                    top = 0.dp,
                    right = aboutSafePadding.calculateEndPadding(direction),
                    bottom = aboutSafePadding.calculateBottomPadding()
                )
            ) { AboutScreenComposableLambdas.LogoAndVersion(this) }
        },
        content = { paddingValues ->
            AboutView(paddingValues)
            BackHandler(true) { backTrackToHome(navController) }
        }
    )
}

/**
 * Pops only the top back-stack entry and ignores the Boolean that popBackStack returns, so the
 * screen below this one becomes current.
 */
private fun backTrackToHome(navController: NavController) {
    navController.popBackStack()
}

/**
 * Takes its top and bottom padding from the Scaffold, which already covers both bars and their
 * insets. It works out the side padding again from the cutout and system-bar union, so the text
 * also stays clear of a side notch.
 */
@Composable
fun AboutView(paddingValues: PaddingValues) {
    // The column scrolls vertically, so text longer than the screen can still be reached between
    // the two fixed bars.
    Column(
        modifier =
            Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState())
                .background(MaterialTheme.colorScheme.onSurface)
                .padding(
                    start = WindowInsets.displayCutout.union(
                        WindowInsets.systemBars
                    ).asPaddingValues()
                        .calculateStartPadding(LocalLayoutDirection.current),
                    top = paddingValues.calculateTopPadding(),
                    end = WindowInsets.displayCutout.union(
                        WindowInsets.systemBars
                    ).asPaddingValues()
                        .calculateEndPadding(LocalLayoutDirection.current),
                    bottom = paddingValues.calculateBottomPadding()
                ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 20 dp border is painted in the column's own background color and sits inside the 20
        // dp padding that follows. It therefore looks like a plain 20 dp margin around the
        // centered text.
        Text(
            text = stringResource(R.string.about_us_content),
            modifier =
            Modifier.fillMaxSize()
                .border(20.dp, MaterialTheme.colorScheme.onSurface)
                .padding(20.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = 25.sp,
        )
    }
}
